/*
 * Checks which ring files the local audio scan finds. The first test opens a fresh
 * SelectRingActivity with type 3 for each of two recommended rows, taps "select" and waits for the
 * page to finish. It then opens a third picker's downloaded tab and checks that both names are
 * listed there. The second test writes marked and unmarked files into the ring and root folders,
 * runs LocalAudioScanner.startScan directly, and checks the names, the singer and the path it
 * parses. list and find walk the window's view tree, polling until the wanted ListView has enough
 * rows.
 */
package com.iflytek.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.setring.SelectRingActivity;
import com.iflytek.ui.setring.SetringHost;
import com.iflytek.ui.viewentity.SelectMusicAdapter;
import com.iflytek.utility.AudioInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** Two rings downloaded through the picker (recommended tab) are listed on its downloaded tab, as the scan finds them. */
@RunWith(RobolectricTestRunner.class)
public class LocalAudioScannerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		SetringHost.server();
	}

	@Test
	public void findsDownloadedRings() throws Exception {
		// The download needs mounted external storage with room, so StatFs reports 100000 blocks
		// with 50000 free and available.
		SetringHost.installProviders();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Set<String> downloaded = new TreeSet<String>();
		// Takes rows 1 and 2 and never row 0. Their names are kept in a sorted set for the final
		// check.
		for (int row = 1; row <= 2; row++) {
			// A new picker is opened for each download, because a successful pick finishes the
			// page.
			final Activity page = picker();
			// Asks for a list with more than 3 rows, so that row 2 surely exists.
			ListView recommended = list(page, 3);
			// A null convertView makes the adapter inflate a fresh row, whose name and select
			// button are then used directly.
			View item = recommended.getAdapter().getView(row, null, recommended);
			downloaded.add(((TextView) item.findViewById(R.id.ring_name)).getText().toString());
			item.findViewById(R.id.select).performClick();
			SetringHost.waitFor(() -> page.isFinishing());
		}

		Activity page = picker();
		// Switches to the downloaded tab. list(page, 0) then accepts only a SelectMusicAdapter
		// list with at least one row.
		page.findViewById(R.id.local_download_layout).performClick();
		ListView list = list(page, 0);
		Set<String> listed = new TreeSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			listed.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ring_name)).getText().toString());
		}
		// Uses containsAll rather than equality, since other files on the device may be listed
		// too. The failure message shows what was listed.
		assertTrue(listed.toString(), listed.containsAll(downloaded));
	}

	/** The scan's rules: name_<app>_<singer>xyz.mp3 in the ring and root folders; other files are left out. */
	@Test
	public void scanFindsMarkedFilesOfTheRingAndRootFoldersWithTheirSinger() throws Exception {
		String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		File ringDir = new File(PathManager.getInstance().getRingDir());
		// Four 10-byte files are written: two marked ones in the ring folder, one unmarked
		// "other.mp3", and one marked file in the root folder.
		SetringHost.writeFile(new File(ringDir, "海边漫步_" + app + "_jay001.mp3"), 10);
		SetringHost.writeFile(new File(ringDir, "星空_" + app + "_x.mp3"), 10);
		SetringHost.writeFile(new File(ringDir, "other.mp3"), 10);
		SetringHost.writeFile(new File(PathManager.getInstance().getRootDir(), "小城_" + app + "_ann123.mp3"), 10);

		final ArrayList<AudioInfo> found = new ArrayList<AudioInfo>();
		// An array lets the callback set the flag. Both outcomes set it, so the wait also ends on
		// failure, which then shows up as missing names.
		final boolean[] finished = new boolean[1];
		new LocalAudioScanner().startScan(new LocalAudioScanner.ScanCallback() {
			public void onScanComplete(ArrayList<AudioInfo> audios) {
				found.addAll(audios);
				finished[0] = true;
			}

			public void onScanFailed() {
				finished[0] = true;
			}
		});
		SetringHost.waitFor(() -> finished[0]);

		AudioInfo sea = null;
		Set<String> names = new TreeSet<String>();
		for (AudioInfo a : found) {
			names.add(a.mName);
			if ("海边漫步".equals(a.mName)) {
				sea = a;
			}
		}
		assertTrue(names.toString(), names.containsAll(Arrays.asList("海边漫步", "星空", "小城")));
		assertFalse(names.contains("other"));
		// From "海边漫步_<app>_jay001.mp3" the scan gives the name 海边漫步 and the singer "jay", without
		// the trailing digits, plus the file's absolute path.
		assertEquals("jay", sea.mSinger);
		assertEquals(new File(ringDir, "海边漫步_" + app + "_jay001.mp3").getAbsolutePath(), sea.mPath);
	}

	private static Activity picker() {
		// Type 3 is the same value SelectRingActivityTest uses when it checks the notification
		// ring.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectRingActivity.class).putExtra("type", 3);
		return Robolectric.buildActivity(SelectRingActivity.class, intent).setup().get();
	}

	/** Waits for the picker's list with more than `rows` rows: the downloaded tab's when rows is 0, else the recommended one. */
	private static ListView list(final Activity page, final int rows) throws Exception {
		final ListView[] found = new ListView[1];
		// The condition stores the match it finds, so the loop stops and returns that same
		// ListView.
		SetringHost.waitFor(() -> (found[0] = find(page.getWindow().getDecorView(), rows)) != null);
		return found[0];
	}

	/**
	 * Depth-first search returning the first ListView whose adapter has more than rows items. With
	 * rows 3, any adapter with 4 or more items matches. With rows 0, the adapter must also be a
	 * SelectMusicAdapter, which picks the downloaded list over the recommended one.
	 */
	private static ListView find(View v, int rows) {
		if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > rows
				&& (rows > 0 || ((ListView) v).getAdapter() instanceof SelectMusicAdapter)) {
			return (ListView) v;
		}
		// The instanceof test sits in the loop condition, so a view that is not a group ends the
		// search at once with no children visited.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i), rows);
			if (l != null) {
				return l;
			}
		}
		return null;
	}
}
