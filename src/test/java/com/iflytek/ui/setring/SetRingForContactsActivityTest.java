/*
 * Drives SetRingForContactsActivity with contacts held in the test's providers. Two contacts are
 * added, and one gets a ring through RingSetter before the page is built, so the page loads that
 * state. The page must list the contact with a ring first, clear that ring on reset, and start
 * SelectRingActivity for the other contact.
 */
package com.iflytek.ui.setring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.RingSetter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** VIP contacts (with their own ring) come first; a VIP ring is reset; "set" opens the ring picker for the contact. */
@RunWith(RobolectricTestRunner.class)
public class SetRingForContactsActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		SetringHost.server();
	}

	@Test
	public void resetsVipRingAndPicksForAContact() throws Exception {
		// Providers must be registered before anything writes contacts or media through the
		// resolver.
		SetringHost.installProviders();
		android.content.Context app = RuntimeEnvironment.getApplication();
		String zhang = SetringHost.addContact(app, "张三", "13800000001", null);
		String wang = SetringHost.addContact(app, "王五", "13800000003", null);
		File file = SetringHost.writeFile(new File(PathManager.getInstance().getRingDir(), "雨后_ring.mp3"), 100);
		// Gives wang its own ring before the page exists; the test expects a return of 1 here.
		assertEquals(1, RingSetter.setRingForContact(app, file.getPath(), "雨后", 0, wang, false));

		Activity page = Robolectric.buildActivity(SetRingForContactsActivity.class).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.my_contact_list);
		// Rows arrive after setup, so the main looper is idled until both contacts are in the
		// adapter.
		SetringHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		TextView vip = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contact_name_tv);
		// wang was added last but has a ring, so it must be the first row.
		assertEquals("王五", vip.getText().toString());

		// No wait follows this click, so the reset must reach the provider at once for the contact
		// to read back with no ring.
		list.getAdapter().getView(0, null, list).findViewById(R.id.reset_special_ring_tv).performClick();
		assertNull(SetringHost.contactRingPath(app, wang));

		// 张三 has no ring: "set" opens the picker for phone rings (type 1) with the contact
		list.getAdapter().getView(1, null, list).findViewById(R.id.setting_ring_tv).performClick();
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(SelectRingActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.intent.getIntExtra("type", -1));
		assertEquals(zhang, ((ContactInfo) started.intent.getSerializableExtra("contact")).getId());
	}
}
