/*
 * Exercises UserWorkActivity as the likes, works and downloads pages against a RingServer. The
 * flows cover page loading and pull-up paging, unliking, downloading a ring into the ring folder,
 * and downloading a ring and setting it as the phone ringtone. A work is also deleted. The helpers
 * read the list through the pull-to-refresh ListView's adapter, skipping header and footer rows.
 * Every check waits for the asynchronous reply with AccountHost.waitFor.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.login.AccountHost;
import com.iflytek.ui.setring.SetringHost;
import com.iflytek.ui.viewentity.UserWorkViewEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import server.AccountHandlers;
import server.RingServer;

import static org.junit.Assert.assertEquals;

/** The user's likes page by page (unlike, download, download and set one), works and downloads, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserWorkActivityTest {

	private static RingServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountHost.server();
	}

	/**
	 * The tests open type 3 as the likes page (also flagged as the store page), type 0 with isme
	 * true as the works page, and type 2 with isme false as the downloads page.
	 */
	private static UserWorkActivity open(int type, boolean isMe) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWorkActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("isme", isMe);
		intent.putExtra("isstorepage", type == 3);
		return Robolectric.buildActivity(UserWorkActivity.class, intent).setup().get();
	}

	private static ListView list(UserWorkActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.base_pulllist)).getRefreshableView();
	}

	/**
	 * Returns -1 before any adapter is set, so a wait for a count stays false until data arrives.
	 * Otherwise it counts data rows only: 22 adapter rows with one header and one footer give 20.
	 */
	private static int count(UserWorkActivity a) {
		ListView list = list(a);
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row as the list draws it now (the opened row shows its actions). */
	private static View row(UserWorkActivity a, int row) {
		// Asks the adapter for a fresh view with no convertView, so the view reflects the row's
		// opened state at that moment; the position is offset by the header count.
		return list(a).getAdapter().getView(list(a).getHeaderViewsCount() + row, null, list(a));
	}

	/** The file the app downloaded for a ring into the ring folder, or null. */
	private static File downloaded(String ring) {
		// Matches a file name by the "<ring>_" prefix and the ".mp3" suffix. The loop guard covers
		// listFiles returning null when the folder is missing.
		File[] files = new File(PathManager.getInstance().getRingDir()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().startsWith(ring + "_") && files[i].getName().endsWith(".mp3")) {
				return files[i];
			}
		}
		return null;
	}

	private static String name(UserWorkActivity a, int row) {
		return ((FriendsDymInfo) list(a).getAdapter().getItem(list(a).getHeaderViewsCount() + row)).mName;
	}

	@Test
	public void likesPageWorksAndDownloadsShowStandInData() throws Exception {
		ConfigInfo config = AccountHost.login(server, "13900000051");
		final UserWorkActivity likes = open(3, true);
		// The first page holds 20 likes; one pull-up appends 5 more, for 25.
		AccountHost.waitFor(() -> count(likes) == 20);
		assertEquals("海边漫步", name(likes, 0));
		((UserWorkViewEntity) likes.mEntity).onPullUpToRefresh((PullToRefreshListView) likes.findViewById(R.id.base_pulllist));
		AccountHost.waitFor(() -> count(likes) == 25);
		assertEquals("夏夜", name(likes, 24));

		AccountHost.bindPlayer();
		// These three setup calls prepare storage stats, the player and the providers that the
		// download and ringtone steps below use.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		SetringHost.installProviders();
		// Tapping row 0's like button and confirming removes it from both the list and the server,
		// leaving 24, and the old row 1 moves to row 0.
		row(likes, 0).findViewById(R.id.ringitem_enjoy_image_container).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		AccountHost.waitFor(() -> count(likes) == 24);
		assertEquals(24, AccountHandlers.lists(server, config.getUserId(), "likes").size());
		assertEquals("星空下", name(likes, 0));
		// Tapping the title opens the row, so the next row() call returns a view that holds its
		// action buttons.
		row(likes, 0).findViewById(R.id.ringitem_title_layout).performClick();
		row(likes, 0).findViewById(R.id.work_download_ring).performClick();
		AccountHost.waitFor(() -> downloaded("星空下") != null);
		final String tip = "已下载到" + PathManager.getInstance().getRingDir() + "，可在“我下载的铃声”中查看";
		AccountHost.waitFor(() -> tip.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		row(likes, 1).findViewById(R.id.ringitem_title_layout).performClick();
		row(likes, 1).findViewById(R.id.work_set_localring).performClick();
		AccountHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_layout) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_layout).performClick();
		// The default ringtone URI must resolve to the file just downloaded for the second ring.
		assertEquals(downloaded("小城故事").getPath(), SetringHost.pathOf(likes,
				RingtoneManager.getActualDefaultRingtoneUri(likes, RingtoneManager.TYPE_RINGTONE)));

		final UserWorkActivity works = open(0, true);
		AccountHost.waitFor(() -> count(works) == 3);
		FriendsDymInfo first = (FriendsDymInfo) list(works).getAdapter().getItem(list(works).getHeaderViewsCount());
		((UserWorkViewEntity) works.mEntity).onClickDelete(0, first);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		AccountHost.waitFor(() -> count(works) == 2);
		assertEquals(2, AccountHandlers.lists(server, config.getUserId(), "works").size());
		final UserWorkActivity downloads = open(2, false);
		AccountHost.waitFor(() -> count(downloads) == 2);
	}
}
