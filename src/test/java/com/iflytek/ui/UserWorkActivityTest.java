package com.iflytek.ui;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.ui.login.AccountHost;
import com.iflytek.ui.viewentity.UserWorkViewEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AccountHandlers;
import server.RingServer;

import static org.junit.Assert.assertEquals;

/** G6: the user's likes page by page, works and downloads, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserWorkActivityTest {

	private static RingServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountHost.server();
	}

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

	private static int count(UserWorkActivity a) {
		ListView list = list(a);
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String name(UserWorkActivity a, int row) {
		return ((FriendsDymInfo) list(a).getAdapter().getItem(list(a).getHeaderViewsCount() + row)).mName;
	}

	@Test
	public void likesPageWorksAndDownloadsShowStandInData() throws Exception {
		ConfigInfo config = AccountHost.login(server, "13900000051");
		final UserWorkActivity likes = open(3, true);
		AccountHost.waitFor(() -> count(likes) == 20);
		assertEquals("海边漫步", name(likes, 0));
		((UserWorkViewEntity) likes.mEntity).onPullUpToRefresh((PullToRefreshListView) likes.findViewById(R.id.base_pulllist));
		AccountHost.waitFor(() -> count(likes) == 25);
		assertEquals("夏夜", name(likes, 24));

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
