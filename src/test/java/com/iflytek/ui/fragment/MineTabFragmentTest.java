/*
 * Runs the home screen's Mine tab under Robolectric against the RingServer. The first test logs a
 * number in, launches the home screen, binds the player and sets phone, SMS and alarm rings
 * through RingSetter. It then checks that the tab shows the three names and the colouring name,
 * plays the SMS ring file, starts the right pages from its rows, and logs out through a confirm
 * dialog. The second test writes one file into the audio cache and checks that the settings page
 * reports its size and that cleaning empties it.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.iflytek.StartHost;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.essentialring.R;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SetActivity;
import com.iflytek.ui.UpgradeDiyringLvZuanActivity;
import com.iflytek.ui.setring.SelectRingActivity;
import com.iflytek.ui.setring.SetRingForContactsActivity;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.login.AccountHost;
import com.iflytek.ui.setring.SetringHost;
import com.iflytek.utility.RingSetter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.BizHandlers;
import server.RingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab from the start: rings set on the phone, one played, the colour ring, logout; the cache cleaned. */
@RunWith(RobolectricTestRunner.class)
public class MineTabFragmentTest {

	/**
	 * Set once for the class and used by the first test to seed state and log in.
	 */
	private static RingServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountHost.server();
	}

	/**
	 * Casts whatever view has this id to TextView, so a wrong id fails with ClassCastException,
	 * and a missing one fails with NullPointerException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void mineTabShowsAndPlaysRingsAndLogsOut() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Puts "ring" = "1" into the server's state for this number before logging in, so every
		// later reply for the number is built from it.
		BizHandlers.state(server, "13900000021").put("ring", "1");
		AccountHost.login(server, "13900000021");
		// The order matters: the login is stored in the config first, the home screen is launched
		// next, and the player is bound only after that, once the application exists to ask for
		// it.
		ActivityController<? extends Activity> home = StartHost.launch();
		Activity a = home.get();
		AccountHost.bindPlayer();
		File dir = new File(app.getFilesDir(), "rings");
		// Each ring is a 2000-byte file that SetringHost.writeFile returns, and each gets its own
		// display name, which the tab must show back.
		RingSetter.setPhoneRing(app, SetringHost.writeFile(new File(dir, "a.mp3"), 2000).getPath(), "晨曦", 0, false);
		RingSetter.setSmsRing(app, SetringHost.writeFile(new File(dir, "b.mp3"), 2000).getPath(), "叮咚", 0, false);
		RingSetter.setAlarmRing(app, SetringHost.writeFile(new File(dir, "c.mp3"), 2000).getPath(), "起床号", 0, false);
		// Pauses and resumes the home screen after the rings are set, so anything it reads on
		// resume sees them.
		home.pause().resume();
		StartHost.settle(500);
		a.findViewById(R.id.tab_4_view).performClick();
		// The fragment is found by its tag "wode" once the fourth tab has been tapped.
		final MineTabFragment mine = (MineTabFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("wode");
		// Both names are awaited together. The colouring name comes from a server reply and can
		// arrive after the local ring names.
		AccountHost.waitFor(() -> "晨曦".equals(text(mine.getView(), R.id.cur_default_ring_name))
				&& "默认彩铃·悠扬".equals(text(mine.getView(), R.id.cur_coloring_name)));
		View v = mine.getView();
		assertEquals("叮咚", text(v, R.id.cur_sms_name));
		assertEquals("起床号", text(v, R.id.cur_alarm_name));

		StartHost.settle(300);
		// Tapping the SMS row's play button must make b.mp3, the file set as the SMS ring, the
		// player's current item.
		v.findViewById(R.id.play_sms).performClick();
		AccountHost.waitFor(() -> MyApplication.getPlayerService().getCurrentItem() != null);
		PlayerService player = MyApplication.getPlayerService();
		assertEquals(new File(dir, "b.mp3").getPath(), ((LocalPlayableItem) player.getCurrentItem()).getPath());

		// the rows open the ring picker, the contact rings and the VIP page
		v.findViewById(R.id.set_default_ring).performClick();
		// Each getNextStartedActivity call takes the oldest started intent off the shadow's queue,
		// so the three taps are checked in the order they were made. The default-ring row passes
		// type 1.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectRingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", -1));
		v.findViewById(R.id.contact_ring_layout).performClick();
		assertEquals(SetRingForContactsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		v.findViewById(R.id.open_diyring_btn).performClick();
		assertEquals(UpgradeDiyringLvZuanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		v.findViewById(R.id.logout_btn).performClick();
		// The logout tap only opens the confirm dialog. The login flag drops and the button hides
		// only after dlg_ok is tapped.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof AskDialog2);
		ask.findViewById(R.id.dlg_ok).performClick();
		StartHost.settle(300);
		assertFalse(AppConfigManager.getInstance().getConfigInfo().isLogin());
		assertEquals(View.GONE, v.findViewById(R.id.logout_btn).getVisibility());
	}

	@Test
	public void settingsShowCacheSizeAndCleanIt() throws Exception {
		// 300 * 1024 = 307200 bytes, which the label must show as "300.0K", that is kilobytes with
		// one decimal.
		File cache = new File(PathManager.getInstance().getAudioCacheDir(), "x.mp3");
		SetringHost.writeFile(cache, 300 * 1024);
		Activity a = Robolectric.buildActivity(SetActivity.class).setup().get();
		// The wait skips a "0K" reading, which the label can show before the cached file is
		// counted.
		AccountHost.waitFor(() -> text(a.getWindow().getDecorView(), R.id.clean_cache_size_tv).endsWith("K")
				&& !text(a.getWindow().getDecorView(), R.id.clean_cache_size_tv).equals("0K"));
		assertEquals("300.0K", text(a.getWindow().getDecorView(), R.id.clean_cache_size_tv));
		// Cleaning must both reset the label to "0K" and delete the file from disk.
		a.findViewById(R.id.clean_cache_layout).performClick();
		AccountHost.waitFor(() -> "0K".equals(text(a.getWindow().getDecorView(), R.id.clean_cache_size_tv)));
		assertFalse(cache.exists());
	}
}
