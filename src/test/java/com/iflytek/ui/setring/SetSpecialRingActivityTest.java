/*
 * Follows the set-ring dialog into SetSpecialRingActivity. The dialog's contact option starts the
 * page for a result, and the test rebuilds the page from that intent. It picks the first listed
 * contact and confirms, then checks that only that contact got the ring and that the page returned
 * it with RESULT_OK.
 */
package com.iflytek.ui.setring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.control.dialog.SetRingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.utility.ContactInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** From the set-ring dialog's contact option, a contact picked in the list gets the ring. */
@RunWith(RobolectricTestRunner.class)
public class SetSpecialRingActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		SetringHost.server();
	}

	@Test
	public void givesTheRingToThePickedContact() throws Exception {
		SetringHost.installProviders();
		// AnimationActivity only hosts the dialog, and its context also adds the contacts.
		AnimationActivity host = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		String zhao = SetringHost.addContact(host, "赵六", "13800000004", null);
		String li = SetringHost.addContact(host, "李四", "13800000002", null);
		File file = SetringHost.writeFile(new File(PathManager.getInstance().getRingDir(), "晨光_ring.mp3"), 100);

		// the dialog reads the contacts and opens the contact page for a result
		new SetRingDialog(host, null, 102, null, null, null, file.getPath(), "晨光", new Handler(), null).showDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.set_contact_layout).performClick();
		// The dialog loads contacts before starting the page, so the test waits until a
		// started-for-result intent is recorded.
		SetringHost.waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

		// Robolectric records started activities without launching them, so the page is built from
		// the captured intent and gets whatever extras the dialog put in it.
		ActivityController<SetSpecialRingActivity> controller = Robolectric.buildActivity(SetSpecialRingActivity.class,
				intent).setup();
		final SetSpecialRingActivity page = controller.get();
		final ListView list = (ListView) page.findViewById(R.id.contact_list);
		SetringHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// sorted by pinyin: 李四 (li) before 赵六 (zhao)
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contact_name);
		assertEquals("李四", first.getText().toString());
		// Position 0 is the first contact in the sorted list; the click asks for confirmation, and
		// OK on that dialog applies the ring.
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();

		assertEquals(file.getPath(), SetringHost.contactRingPath(page, li));
		// The other contact keeps no ring, so the page wrote only the picked one.
		assertEquals(null, SetringHost.contactRingPath(page, zhao));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The picked contact comes back nested: a Bundle under extra_intent_name holds the
		// ContactInfo under extra_bundle_name.
		ContactInfo picked = (ContactInfo) shadowOf(page).getResultIntent().getBundleExtra("extra_intent_name")
				.getSerializable("extra_bundle_name");
		assertEquals("李四", picked.mName);
	}
}
