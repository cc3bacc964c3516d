/*
 * Tests SetRingDialog with a ring file written into the ring directory before each test, setting
 * it as the phone ring, SMS tone or alarm. The effect is read back by resolving RingtoneManager's
 * default URIs with SetringHost.pathOf. The single-SIM test also waits for the server's
 * "localring" table to collect the reports of each set.
 */
package com.iflytek.control.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.setring.SetringHost;
import com.iflytek.utility.RingSetter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;

import server.RingServer;

/** A downloaded file becomes the phone ring, SMS tone and alarm; the result dialog names it; the set is reported. */
@RunWith(RobolectricTestRunner.class)
public class SetRingDialogTest {
	private static RingServer server;
	private Activity activity;
	private File file;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SetringHost.server();
	}

	@Before
	public void setUp() throws Exception {
		SetringHost.installProviders();
		activity = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		file = SetringHost.writeFile(new File(PathManager.getInstance().getRingDir(), "晨光_ring.mp3"), 100);
	}

	/**
	 * Builds and shows a new dialog for the test file named 晨光; each kind of set uses its own
	 * dialog.
	 */
	private SetRingDialog open() {
		SetRingDialog d = new SetRingDialog(activity, null, 102, null, "r1", "c1", file.getPath(), "晨光",
				new Handler(), null);
		d.showDialog();
		return d;
	}

	private String ring(int type) {
		// Maps the default URI of the given type back to a file path; the dual-SIM test expects
		// null when nothing was set.
		return SetringHost.pathOf(activity, RingtoneManager.getActualDefaultRingtoneUri(activity, type));
	}

	@Test
	public void setsPhoneSmsAndAlarm() throws Exception {
		open().setRingLayout.performClick();
		assertEquals(file.getPath(), ring(RingtoneManager.TYPE_RINGTONE));
		// Running the main looper lets the result dialog appear, and its name field must come to
		// read 晨光.
		ShadowLooper.idleMainLooper();
		final TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_setting_true_name);
		SetringHost.waitFor(() -> "晨光".contentEquals(name.getText()));

		open().setSmsLayout.performClick();
		assertEquals(file.getPath(), ring(RingtoneManager.TYPE_NOTIFICATION));
		open().setAlarmLayout.performClick();
		assertEquals(file.getPath(), ring(RingtoneManager.TYPE_ALARM));

		final Map<String, Object> reports = server.store.table("localring");
		// Waits for a report with state 1, then requires states 0, 2 and 4 to be present among all
		// the reports as well.
		SetringHost.waitFor(() -> String.valueOf(reports.values()).contains("\"state\":\"1\""));
		String all = String.valueOf(reports.values());
		assertTrue(all.contains("\"state\":\"0\"") && all.contains("\"state\":\"2\"") && all.contains("\"state\":\"4\""));
	}

	@Test
	public void dualSimAsksForTheSlot() throws Exception {
		// Two SIM slots make setting the phone ring ask which slot to use.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
		SetRingDialog d = open();
		d.setRingLayout.performClick();
		Dialog slots = ShadowDialog.getLatestDialog();
		assertTrue(slots instanceof SimSlotDialog);
		// closing the slot dialog without a choice sets nothing
		slots.cancel();
		ShadowLooper.idleMainLooper();
		assertNull(ring(RingtoneManager.TYPE_RINGTONE));

		d.showDialog();
		d.setRingLayout.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.set_solt_two_ringtone).performClick();
		ShadowLooper.idleMainLooper();
		// Choosing slot two writes the RingSetter.KEY_SLOT2_RINGTONE system setting and leaves the
		// default ringtone unset.
		String slot2 = Settings.System.getString(activity.getContentResolver(), RingSetter.KEY_SLOT2_RINGTONE);
		assertEquals(file.getPath(), SetringHost.pathOf(activity, Uri.parse(slot2)));
		assertNull(ring(RingtoneManager.TYPE_RINGTONE));
	}
}
