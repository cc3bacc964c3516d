/*
 * Tests picks in SelectRingActivity. A local song picked with type 3 becomes the notification ring
 * and is handed back. With type 1 and a contact with an empty name, it becomes that contact's ring
 * and a toast is shown. A recommended ring picked with type 1 and no contact is downloaded, set as
 * the phone ringtone and handed back. addLocalSong puts one song into the media store so the local
 * tab lists exactly one ring, and listsOf and collect gather every ListView in the window so the
 * waits can pick the right one.
 */
package com.iflytek.ui.setring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.widget.ListView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.viewentity.SelectMusicAdapter;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.RingSetter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** A ring picked in the picker's local tab, or a recommended one (downloaded first), is set and handed back. */
@RunWith(RobolectricTestRunner.class)
public class SelectRingActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		SetringHost.server();
	}

	@Test
	public void setsARingFromTheLocalTab() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		File song = addLocalSong(app);

		Intent intent = new Intent(app, SelectRingActivity.class).putExtra("type", 3);
		final Activity page = Robolectric.buildActivity(SelectRingActivity.class, intent).setup().get();
		// No wait follows the tap, so the pick must be set and the result must be recorded within
		// the click itself.
		pickTheOnlyLocalRing(page);

		assertEquals(song.getPath(), SetringHost.pathOf(app,
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION)));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(song.getPath(), shadowOf(page).getResultIntent().getStringExtra("setting_ring_path"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void setsALocalRingForAContactWithNoName() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		File song = addLocalSong(app);
		ContactInfo contact = new ContactInfo();
		// The contact is added with an empty name and the ContactInfo's name is left empty too, so
		// the empty-name case is what gets tested.
		contact.setId(SetringHost.addContact(app, "", "13800000000", null));
		contact.mName = "";

		Intent intent = new Intent(app, SelectRingActivity.class).putExtra("type", 1).putExtra("contact", contact);
		final Activity page = Robolectric.buildActivity(SelectRingActivity.class, intent).setup().get();
		pickTheOnlyLocalRing(page);

		assertEquals(song.getPath(), SetringHost.contactRingPath(app, contact.getId()));
		// Even with a contact, the toast is the phone-ring success text.
		assertEquals("来电铃声设置成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void downloadsAndSetsARecommendedRing() throws Exception {
		SetringHost.installProviders();
		// the phone's memory card: mounted, with room
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// StatFs reports 100000 blocks with 50000 free and available, so the download has room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		final android.content.Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, SelectRingActivity.class).putExtra("type", 1);
		final Activity page = Robolectric.buildActivity(SelectRingActivity.class, intent).setup().get();
		final ListView[] recommended = new ListView[1];
		// Keeps the last list in the view tree with more than 2 rows, since the loop overwrites
		// recommended on every match.
		SetringHost.waitFor(() -> {
			for (ListView l : listsOf(page)) {
				if (l.getAdapter() != null && l.getAdapter().getCount() > 2) {
					recommended[0] = l;
				}
			}
			return recommended[0] != null;
		});
		// row 0 of the list is its header
		recommended[0].getAdapter().getView(1, null, recommended[0]).findViewById(R.id.select).performClick();
		SetringHost.waitFor(() -> page.isFinishing());

		String path = shadowOf(page).getResultIntent().getStringExtra("setting_ring_path");
		// The returned path must point to a non-empty downloaded file, and that same file must be
		// the default phone ringtone.
		assertTrue(new File(path).length() > 0);
		assertEquals(path, SetringHost.pathOf(app,
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));
		assertEquals("手机铃声设置成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** One song in the phone's media store: the local tab's only ring. */
	private static File addLocalSong(android.content.Context app) throws Exception {
		SetringHost.installProviders();
		// A 100-byte file under files/music. addToMediaStore must report 1, meaning one added
		// entry.
		File song = SetringHost.writeFile(new File(app.getFilesDir(), "music/小城故事.mp3"), 100);
		assertEquals(1, RingSetter.addToMediaStore(app, song.getPath(), "小城故事", 0, false));
		return song;
	}

	/** Opens the local tab and taps "set" on its one ring. */
	private static void pickTheOnlyLocalRing(final Activity page) throws Exception {
		page.findViewById(R.id.local_layout).performClick();
		final ListView[] local = new ListView[1];
		SetringHost.waitFor(() -> {
			for (ListView l : listsOf(page)) {
				// Only a SelectMusicAdapter list with exactly one row counts as the local tab, so
				// the wait goes on until the song appears there.
				if (l.getAdapter() instanceof SelectMusicAdapter && l.getAdapter().getCount() == 1) {
					local[0] = l;
				}
			}
			return local[0] != null;
		});
		local[0].getAdapter().getView(0, null, local[0]).findViewById(R.id.select).performClick();
	}

	private static java.util.List<ListView> listsOf(Activity page) {
		java.util.List<ListView> found = new java.util.ArrayList<ListView>();
		collect(page.getWindow().getDecorView(), found);
		return found;
	}

	/**
	 * Pre-order walk that adds every ListView, including lists nested inside other lists' parents,
	 * in view-tree order.
	 */
	private static void collect(android.view.View v, java.util.List<ListView> found) {
		if (v instanceof ListView) {
			found.add((ListView) v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), found);
			}
		}
	}
}
