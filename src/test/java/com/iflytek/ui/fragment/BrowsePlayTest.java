/*
 * Drives the app's browse screens under Robolectric against a RingServer started once per class,
 * covering lists, paging, playback, ring setting, likes, rank and category pages, web pages and
 * campaign prompts. Replies arrive on other threads, so tests poll with waitFor, which idles the
 * main looper in 100 ms steps until a condition holds or 30 s pass; settle idles for a fixed time
 * instead. Views are located by the recursive find. The featured tab's current page adapter, list
 * and row are resolved afresh on every call through rings, list and row. @Before rebinds the
 * player service and @After destroys the launched home activity.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.StartHost;
import com.iflytek.control.PlayButton;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querycolumnlist.Column;
import com.iflytek.http.protocol.rank.RankTop;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.ui.CategoryDetailActivityNew;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.RingDetailActivity;
import com.iflytek.ui.WebViewActivity;
import com.iflytek.ui.login.AccountHost;
import com.iflytek.ui.setring.SetringHost;
import com.iflytek.ui.viewentity.HuoDongViewEntity;
import com.iflytek.ui.viewentity.KuRingRecommendEntity;
import com.iflytek.ui.viewentity.adapter.RingItemAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import server.AccountHandlers;
import server.BrowseHandlers;
import server.RingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browse tabs, rank and category pages, playing, setting and liking rings, web pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowsePlayTest {

	/**
	 * Shared by every test in the class: fileUrl builds addresses it serves, and the like and
	 * campaign tests read the likes and login codes it recorded.
	 */
	private static RingServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StartHost.prepare();
	}

	/**
	 * Set by featuredTab and destroyed by closeHome after each test. A test that closes it early
	 * and does not relaunch sets it to null, so the teardown does not destroy it a second time.
	 */
	private org.robolectric.android.controller.ActivityController<? extends Activity> home;

	/** The player service the application binds, and MediaPlayer knowing every file. */
	@Before
	public void bindPlayerAndKnowMedia() throws Exception {
		StartHost.bindPlayerService();
		// Every data source reports 3000 ms and no preparation delay, so the shadow MediaPlayer
		// can prepare any file, including the empty one the web page test plays.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
	}

	/** Runs the main looper, its clock going on, until the condition holds (replies come on other threads). */
	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		com.iflytek.StartHost.awaitConfig();
		// The 30 s limit is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idleFor moves the main looper's clock 100 ms and runs whatever falls due, so delayed
			// posts and timeouts progress. The 20 ms sleep gives worker threads time to post their
			// replies.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// One last idle runs whatever the satisfying reply queued, so views are current when the
		// caller continues.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Pumps for a fixed wall-clock time with no condition. Each 20 ms sleep goes with a 100 ms
	 * clock step, so settle(200) can move the looper clock by up to about a second.
	 */
	static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Depth-first with the root before its children, so get(0) in the tests is the first match in
	 * that order; the root itself counts when it matches.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root)) {
			out.add((T) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	@org.junit.After
	public void closeHome() {
		if (home != null) {
			home.pause().stop().destroy();
		}
	}

	/** The featured tab after the start, with its first category's first page shown. */
	private TaoRingTabFragment featuredTab() throws Exception {
		home = StartHost.launch();
		Activity a = home.get();
		final TaoRingTabFragment tab = (TaoRingTabFragment) ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("jingxuan");
		// rings is re-resolved on every poll and checked for null, because the page adapter may
		// not exist yet when the tab first appears.
		waitFor(() -> rings(tab) != null && rings(tab).getCount() > 0);
		return tab;
	}

	/** The ring list of the featured tab's current page. */
	static RingItemAdapter rings(TaoRingTabFragment tab) {
		// The pager's current item decides which page adapter is returned, so results follow page
		// changes such as the category move in moreCategoryMovesIntoThirdTab.
		int page = ((android.support.v4.view.ViewPager) tab.getView().findViewById(R.id.homepage_viewpager)).getCurrentItem();
		return tab.getAdapterByIndex(page);
	}

	/** The list showing the featured tab's current page. */
	static PullToRefreshListView list(TaoRingTabFragment tab) {
		for (PullToRefreshListView list : find(tab.getView(), PullToRefreshListView.class)) {
			ListAdapter adapter = list.getRefreshableView().getAdapter();
			// A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, so
			// the list is matched by the adapter it wraps. Null is returned when no list shows the
			// current page.
			if (adapter instanceof android.widget.HeaderViewListAdapter
					&& ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() == rings(tab)) {
				return list;
			}
		}
		return null;
	}

	/** The laid-out row of a position of the featured tab's current list. */
	static View row(TaoRingTabFragment tab, int position) {
		ListView list = list(tab).getRefreshableView();
		// ListView creates its child rows only during layout, so every call measures and lays it
		// out at 720 by 4000, which is tall enough for the first rows to exist.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		// Child indexes count from the first visible position and include headers. For example,
		// position 0 with one header and nothing scrolled is child 1; getChildAt returns null for
		// a row that is not laid out.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static PullToRefreshListView shownList(View root) {
		for (PullToRefreshListView list : find(root, PullToRefreshListView.class)) {
			// The first shown list in search order wins, which matters on pages that also hold
			// hidden lists.
			if (list.isShown()) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void featuredTabShowsCategoriesAndPagesRings() throws Exception {
		final TaoRingTabFragment tab = featuredTab();
		List<String> texts = StartHost.texts(tab.getView());
		assertTrue(texts.containsAll(java.util.Arrays.asList("热门", "流行", "搞笑", "经典", "更多")));
		// The first page holds 20 rings, and its first row shows the first served title.
		assertEquals(20, rings(tab).getCount());
		assertTrue(StartHost.texts(row(tab, 0)).contains("热门海浪01"));
		// Pulling up appends the next page (25 in all); pulling down reloads the first page, back
		// to 20.
		tab.onPullUpToRefresh(list(tab));
		waitFor(() -> rings(tab).getCount() == 25);
		tab.onPullDownToRefresh(list(tab));
		waitFor(() -> rings(tab).getCount() == 20);
		assertNotNull(com.iflytek.cache.CacheForEverHelper.getCategoryResult());
		closeHome();
		home = StartHost.launch();
		TaoRingTabFragment again = (TaoRingTabFragment) ((FragmentActivity) home.get()).getSupportFragmentManager()
				.findFragmentByTag("jingxuan");
		// Checked with no waiting, so the first page must be there at launch; the category result
		// was found cached just above.
		assertEquals(20, rings(again).getCount());
	}

	@Test
	public void moreCategoryMovesIntoThirdTab() throws Exception {
		final TaoRingTabFragment tab = featuredTab();
		// The more tab opens a popup grid. Picking position 1 must move that category into
		// homepage_tab2, the third tab, whose page then loads 6 rings.
		tab.getView().findViewById(R.id.homepage_tab_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView();
		grid.performItemClick(null, 1, 1);
		settle(200);
		assertEquals("游戏", ((TextView) tab.getView().findViewById(R.id.homepage_tab2)).getText().toString());
		waitFor(() -> rings(tab) != null && rings(tab).getCount() == 6);
	}

	@Test
	public void playAndStopAListedRing() throws Exception {
		TaoRingTabFragment tab = featuredTab();
		com.iflytek.http.protocol.queryringreslist.RingResItem ring = (com.iflytek.http.protocol.queryringreslist.RingResItem) rings(tab).getItem(0);
		// The cached audio is deleted first so playback has to download it again; its length
		// reaching 4170 bytes shows the whole served file arrived.
		final java.io.File cached = new java.io.File(com.iflytek.ui.helper.PathManager.getInstance().getAudioCacheFile(ring.getAudioUrl()));
		cached.delete();
		row(tab, 0).findViewById(R.id.ringitem_play_btn).performClick();
		final PlayerService player = MyApplication.getPlayerService();
		waitFor(() -> player.getPlayState() == PlayState.PLAYING);
		waitFor(() -> cached.length() == 4170);
		assertTrue(((com.iflytek.player.item.FilePlayableItem) player.getCurrentItem()).getUrl()
				.endsWith("browse_ring2.mp3"));
		settle(200);
		// This button is fetched once and checked again after the stop click. Its round bar shows
		// while playing and must hide once the player is back to UNINIT.
		PlayButton button = (PlayButton) row(tab, 0).findViewById(R.id.ringitem_play_btn);
		assertEquals(View.VISIBLE, button.findViewById(R.id.roundbar).getVisibility());
		row(tab, 0).findViewById(R.id.ringitem_play_btn).performClick();
		settle(200);
		assertEquals(PlayState.UNINIT, player.getPlayState());
		assertEquals(View.INVISIBLE, button.findViewById(R.id.roundbar).getVisibility());
	}

	@Test
	public void downloadAListedRingAndSetItAsPhoneRing() throws Exception {
		// Content providers, mounted external storage and 1000 free blocks are set up before
		// launch, so the download and the ringtone change have somewhere to go.
		SetringHost.installProviders();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		final TaoRingTabFragment tab = featuredTab();
		// The title click comes first and settle lets it take effect before the row's
		// work_set_localring button is clicked.
		row(tab, 1).findViewById(R.id.ringitem_title_layout).performClick();
		settle(200);
		row(tab, 1).findViewById(R.id.work_set_localring).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_layout) != null);
		// Success shows as a default ringtone URI being set and an mp3 in the ring directory.
		ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_layout).performClick();
		final Context app = RuntimeEnvironment.getApplication();
		waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);
		String[] files = new java.io.File(com.iflytek.ui.helper.PathManager.getInstance().getRingDir()).list();
		assertTrue(files.length > 0 && files[0].endsWith(".mp3"));
	}

	@Test
	public void likeIsStoredOnTheServerAndShown() throws Exception {
		// Logs in first, so the like is stored on the server under this user.
		final String user = AccountHost.login(server, "13900000051").getUserId();
		final TaoRingTabFragment tab = featuredTab();
		row(tab, 2).findViewById(R.id.ringitem_title_layout).performClick();
		settle(200);
		String before = ((TextView) row(tab, 2).findViewById(R.id.enjoy_count)).getText().toString();
		row(tab, 2).findViewById(R.id.ringitem_enjoy_image_container).performClick();
		// The server's like list for the user must name b003, the work in row 2, and the count
		// shown in the row must then rise by one.
		waitFor(() -> BrowseHandlers.likes(server, user).size() > 0
				&& "b003".equals(BrowseHandlers.likes(server, user).getJSONObject(0).getString("workid")));
		waitFor(() -> String.valueOf(Integer.parseInt(before) + 1)
				.equals(((TextView) row(tab, 2).findViewById(R.id.enjoy_count)).getText().toString()));

		com.iflytek.http.protocol.queryringreslist.RingResItem gone = (com.iflytek.http.protocol.queryringreslist.RingResItem) rings(tab).getItem(3);
		// With the id x999 the like must fail, as the awaited toast shows; afterwards the item's
		// like count and like flag must be unchanged.
		gone.setId("x999");
		row(tab, 3).findViewById(R.id.ringitem_title_layout).performClick();
		settle(200);
		final int likes = gone.getLikeCount();
		row(tab, 3).findViewById(R.id.ringitem_enjoy_image_container).performClick();
		final String failed = String.format(tab.getString(R.string.ring_like_failed), gone.getTitle());
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(likes, gone.getLikeCount());
		assertFalse(gone.isLike());
	}

	@Test
	public void ranksPageAndOpenRankRings() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class);
		// BaseFragmentActivity builds the fragment named by this extra; the lookups below find it
		// under the tag "fragment".
		intent.putExtra(BaseFragmentActivity.KEY_FRAGMENT_CLASS_NAME, RankTopFragment.class.getName());
		final Activity a = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
		final RecyclerView ranks = find(a.getWindow().getDecorView(), RecyclerView.class).get(0);
		// The first rank page has 20 entries, and onLoadMore brings the total to 25.
		waitFor(() -> ranks.getAdapter() != null && ranks.getAdapter().getItemCount() == 20);
		RankTopFragment fragment = (RankTopFragment) ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("fragment");
		fragment.onLoadMore();
		waitFor(() -> ranks.getAdapter().getItemCount() == 25);
		fragment.onClickRankTop(0, new RankTop());
		// The started intent is reused, with its ranktop extra replaced by a RankTop whose id is
		// t1, to build the detail page.
		Intent detail = shadowOf(a).getNextStartedActivity();
		RankTop top = new RankTop();
		top.id = "t1";
		detail.putExtra("ranktop", top);
		final Activity d = Robolectric.buildActivity(BaseFragmentActivity.class, detail).setup().get();
		final ListView rings = shownList(d.getWindow().getDecorView()).getRefreshableView();
		// Adapter counts include header and footer views, so those are subtracted to count rings:
		// 20 on the first page, 30 after pulling up.
		waitFor(() -> rings.getAdapter() != null && rings.getAdapter().getCount() - rings.getHeaderViewsCount() - rings.getFooterViewsCount() == 20);
		((RankTopDetailFragment) ((FragmentActivity) d).getSupportFragmentManager().findFragmentByTag("fragment"))
				.onPullUpToRefresh(shownList(d.getWindow().getDecorView()));
		waitFor(() -> rings.getAdapter().getCount() - rings.getHeaderViewsCount() - rings.getFooterViewsCount() == 30);
	}

	@Test
	public void recreatedPageKeepsOneFragment() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class);
		intent.putExtra(BaseFragmentActivity.KEY_FRAGMENT_CLASS_NAME, RankTopFragment.class.getName());
		Activity a = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().recreate().get();
		// After recreation the container must hold a single child, not a restored fragment plus a
		// new one.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.fragment_container)).getChildCount());
	}

	@Test
	public void categoryGridOpensColumnRings() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class);
		intent.putExtra(BaseFragmentActivity.KEY_FRAGMENT_CLASS_NAME, CategoryFragmentV6.class.getName());
		final Activity a = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
		final RecyclerView grid = find(a.getWindow().getDecorView(), RecyclerView.class).get(0);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
		CategoryFragmentV6 fragment = (CategoryFragmentV6) ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("fragment");
		Column column = new Column();
		column.id = "col1";
		column.name = "心情1";
		// Clicking column col1 must start CategoryDetailActivityNew, which is then built from that
		// intent. Its list shows 20 rings, and 25 after pulling up.
		fragment.onClickCategoryItem(new com.iflytek.http.protocol.querycategorylist.Category(), column);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(new ComponentName(a, CategoryDetailActivityNew.class), next.getComponent());
		final Activity d = Robolectric.buildActivity(CategoryDetailActivityNew.class, next).setup().get();
		final ListView rings = shownList(d.getWindow().getDecorView()).getRefreshableView();
		waitFor(() -> rings.getAdapter() != null && rings.getAdapter().getCount() - rings.getHeaderViewsCount() - rings.getFooterViewsCount() == 20);
		((CategoryDetailFragmentV6) ((FragmentActivity) d).getSupportFragmentManager().findFragmentByTag("fragment"))
				.onPullUpToRefresh(shownList(d.getWindow().getDecorView()));
		waitFor(() -> rings.getAdapter().getCount() - rings.getHeaderViewsCount() - rings.getFooterViewsCount() == 25);
	}

	@Test
	public void webPagesLoadTheirAddress() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("url", server.fileUrl("browse_pop.png"));
		intent.putExtra("title", "活动");
		Activity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = find(a.getWindow().getDecorView(), WebView.class).get(0);
		// WebViewActivity loads its url extra unchanged.
		assertEquals(server.fileUrl("browse_pop.png"), shadowOf(web).getLastLoadedUrl());

		Intent tab = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class);
		tab.putExtra(BaseFragmentActivity.KEY_FRAGMENT_CLASS_NAME, RecomRingTabFragment.class.getName());
		Activity h5 = Robolectric.buildActivity(BaseFragmentActivity.class, tab).setup().get();
		WebView page = find(h5.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(h5.getString(R.string.recommend_h5_url), shadowOf(page).getLastLoadedUrl());
		// A tel: address must be handed to an activity carrying that URI.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086");
		assertEquals(Uri.parse("tel:10086"), shadowOf(h5).getNextStartedActivity().getData());
		// An empty file is enough because every media source reports 3000 ms. Starting playback
		// must make the page receive its stop script.
		java.io.File ring = new java.io.File(h5.getFilesDir(), "h5.mp3");
		new java.io.FileOutputStream(ring).close();
		MyApplication.getPlayerService().play(new com.iflytek.player.item.LocalPlayableItem(ring.getPath()));
		final WebView h5Page = page;
		waitFor(() -> "javascript:KY.ine.stop()".equals(shadowOf(h5Page).getLastLoadedUrl()));
	}

	@Test
	public void campaignBridgeAndPushMessages() throws Exception {
		com.iflytek.ui.AnimationActivity host = Robolectric.buildActivity(com.iflytek.ui.AnimationActivity.class)
				.setup().get();
		HuoDongViewEntity campaign = new HuoDongViewEntity(host, host.getApplication(), host,
				server.fileUrl("browse_pop.png"), "活动", "a1", "fromtype_msg");
		host.setContentView(campaign.getView());
		WebView web = find(campaign.getView(), WebView.class).get(0);
		// The bridge is reached by reflection under the name KuYinExt. Calling setRing with a work
		// id must open RingDetailActivity with that id.
		Object bridge = shadowOf(web).getJavascriptInterface("KuYinExt");
		bridge.getClass().getMethod("setRing", String.class).invoke(bridge, "b001");
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(new ComponentName(host, RingDetailActivity.class), detail.getComponent());
		assertEquals("b001", detail.getStringExtra("workid"));

		final KuRingRecommendEntity messages = new KuRingRecommendEntity(host, host.getApplication(), host);
		host.setContentView(messages.getView());
		// getCount includes headers and footers, hence "at least 20" here and the subtraction
		// below to check for exactly 25 after pulling up.
		waitFor(() -> shownList(messages.getView()) != null
				&& shownList(messages.getView()).getRefreshableView().getCount() >= 20);
		assertTrue(StartHost.texts(messages.getView()).contains("本周新歌推荐0"));
		final ListView list = shownList(messages.getView()).getRefreshableView();
		messages.onPullUpToRefresh(shownList(messages.getView()));
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 25);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		// With nothing scrolled, the child right after the headers is the first message; clicking
		// it must open WebViewActivity with that message's address.
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(new ComponentName(host, WebViewActivity.class), page.getComponent());
		assertEquals("http://127.0.0.1/msg0", page.getStringExtra("url"));
	}

	@Test
	public void campaignPopupAndFreeTrialTip() throws Exception {
		com.iflytek.config.AppConfig config = com.iflytek.config.AppConfig.getInstance(RuntimeEnvironment.getApplication());
		// AppConfig is one shared instance, so the switch is restored in finally for the tests
		// that follow.
		config.functionConfig.nightModeEnabled = true;
		try {
			featuredTab();
			// The campaign popup, recognised by its close view, must be showing on the featured
			// tab.
			waitFor(() -> {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.img_close_know) != null;
			});
			closeHome();
			home = null;
			// logged in through the login dialog, with the code the stand-in sent: its replies carry the trial it offers
			Activity host = Robolectric.buildActivity(com.iflytek.ui.AnimationActivity.class).setup().get();
			// Logs in through the phone dialog: request a code, wait for the success toast, enter
			// the code the server issued for that number, confirm, and wait until the config
			// reports a login.
			new com.iflytek.control.dialog.PhoneLoginDialog(host, 0, null).show();
			final android.app.Dialog login = ShadowDialog.getLatestDialog();
			((TextView) login.findViewById(R.id.input_caller_numedit)).setText("13900000101");
			login.findViewById(R.id.input_caller_get_code_again_btn).performClick();
			waitFor(() -> host.getString(R.string.get_randomcode_success).equals(ShadowToast.getTextOfLatestToast()));
			((TextView) login.findViewById(R.id.input_caller_codeedit)).setText(AccountHandlers.codeFor(server, "13900000101"));
			login.findViewById(R.id.dlg_ok).performClick();
			waitFor(() -> com.iflytek.ui.AppConfigManager.getInstance().getConfigInfo().isLogin());
			// Relaunching while logged in must show the free-trial dialog and record in
			// FreeTipStore that its tip was shown.
			featuredTab();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.get_free_activity_btn) != null);
			assertTrue(com.iflytek.ui.helper.FreeTipStore.isShown(RuntimeEnvironment.getApplication(), "act2026"));
		} finally {
			config.functionConfig.nightModeEnabled = false;
		}
	}
}
