/*
 * Runs the colour-ring business flows through the app's screens and dialogs against a RingServer
 * that answers as the operator, using BizHost for login and waiting. Each test logs in different
 * numbers, so per-number server state does not carry over between tests. That state covers the
 * service flags in BizHandlers.state, the "tasks" table and the current ring. Dialogs are found by
 * a view id they contain, and the outcome is checked in the server's records and the app's
 * ConfigInfo. Cordova pages are driven by calling their plugins directly and reading the WebView's
 * last loaded URL.
 */
package com.iflytek.ui.bussness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.StartHost;
import com.iflytek.control.dialog.OpenRingDialog;
import com.iflytek.control.gnpush.KuRingCordovaActivity;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querycurcolorring.DefColorRingResult;
import com.iflytek.http.protocol.querycurcolorring.QueryCurColorRingRequest;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListRequest;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.BasePH20Activity;
import com.iflytek.ui.BizCordovaActivity;
import com.iflytek.ui.OpenBizActivity;
import com.iflytek.ui.ReadColorringRuleActivity;
import com.iflytek.ui.UnicomFreeFlowActivity;
import com.iflytek.ui.UpgradeDiyringLvZuanActivity;
import com.iflytek.ui.UserWorkActivity;
import com.iflytek.ui.fragment.MineTabFragment;
import com.iflytek.ui.fragment.TaoRingTabFragment;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.viewentity.UserWorkViewEntity;
import com.iflytek.ui.viewentity.adapter.RingItemAdapter;

import org.apache.cordova.CordovaWebViewImpl;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import server.BizHandlers;
import server.RingServer;

/** The operator's colour-ring business from its screens, the stand-in playing the operator. */
@RunWith(RobolectricTestRunner.class)
public class ColorRingJobsTest {

	/**
	 * Set once by BizHost.server in startServer; BizHost.login reads the SMS codes through the
	 * same server.
	 */
	private static RingServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BizHost.server();
	}

	/**
	 * Returns the status of the number's newest task, the last in its array, or null when the
	 * number has no tasks entry.
	 */
	private static String taskStatus(String caller) {
		JSONArray tasks = (JSONArray) server.store.table("tasks").get(caller);
		return tasks == null ? null : tasks.getJSONObject(tasks.size() - 1).getString("status");
	}

	/**
	 * A number whose operator opens the colour ring by phone only (open type "0") is asked to
	 * dial it when it sets a featured or listed ring, and by the VIP page (OpenDiyRingDialog3); another opens
	 * it in the app (104), or submits a task for a number (162).
	 */
	@Test
	public void openColourRing() throws Exception {
		// featuredTab logs this number in and waits until the featured tab shows rings.
		final TaoRingTabFragment tab = featuredTab("18900001001");
		tab.onClickSetColorRing(featuredRings(tab), 0, (RingResItem) featuredRings(tab).getItem(0), null);
		android.app.Dialog open = BizHost.dialogWith(R.id.cannot_open_ring_desc);
		assertEquals("开通彩铃后才能把《热门海浪01》设为你的彩铃",
				((TextView) open.findViewById(R.id.cannot_open_ring_desc)).getText().toString());
		open.findViewById(R.id.dlg_ok).performClick();
		// OK on the cannot-open dialog starts a dial intent to tel:10000 rather than sending any
		// request.
		Intent dial = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10000", dial.getDataString());
		// Tapping listed ring 1 from a list screen brings the same kind of dialog with that ring's
		// title. The first dialog is dismissed so only the new one holds the description view.
		new ListScreenEntity(Robolectric.buildActivity(AnimationActivity.class).setup().get()).tapColourRing(listedRing(1));
		open.dismiss();
		assertEquals("开通彩铃后才能把《热门微风02》设为你的彩铃", ((TextView) BizHost.dialogWith(R.id.cannot_open_ring_desc)
				.findViewById(R.id.cannot_open_ring_desc)).getText().toString());
		// For this number the VIP page shows its fee, and the button followed by the fee dialog's
		// OK also ends at the dial intent.
		UpgradeDiyringLvZuanActivity vip = Robolectric.buildActivity(UpgradeDiyringLvZuanActivity.class).setup().get();
		assertTrue(StartHost.texts(vip.getWindow().getDecorView()).contains("VIP资费：5元/月"));
		vip.findViewById(R.id.click_btn).performClick();
		BizHost.dialogWith(R.id.diyring_fee).findViewById(R.id.dlg_ok).performClick();
		assertEquals("tel:10000", shadowOf(vip).getNextStartedActivity().getDataString());

		BizHost.login("13800001001");
		AnimationActivity activity = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		// The listener only records success; task results are ignored here.
		final boolean[] opened = new boolean[1];
		OpenRingDialog.OpenRingListener listener = new OpenRingDialog.OpenRingListener() {
			@Override
			public void onOpenRingSuccess() {
				opened[0] = true;
			}

			@Override
			public void onOpenRingTaskSuccess(SubmitColorringTaskResult result, int type) {
			}
		};
		// With a null target number, the dialog opens the colour ring for the logged-in user and
		// reports through onOpenRingSuccess; both ConfigInfo and the server's ring flag then show
		// it.
		new OpenRingDialog(activity, 2, null, "热门海浪01", "b001", "阿明", false, listener).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		BizHost.waitFor(() -> opened[0]);
		assertTrue(AppConfigManager.getInstance().getConfigInfo().isRingUser2());
		assertEquals("1", BizHandlers.state(server, "13800001001").getString("ring"));

		// With a target number the dialog submits a task instead. The wait sees status "2" and
		// then "0", after which the task's ring b001 is that number's current ring.
		new OpenRingDialog(activity, 2, "13800001002", "热门海浪01", "b001", "阿明", false, listener).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		BizHost.waitFor(() -> "2".equals(taskStatus("13800001002")));
		BizHost.waitFor(() -> "0".equals(taskStatus("13800001002")));
		assertEquals("b001", BizHandlers.currentRing(server, "13800001002").getString("id"));
	}

	/** OpenBizActivity opens the DIY ring and the colour ring and returns RESULT_OK; PleaseCallDialog dials the operator. */
	@Test
	public void openDiyAndVip() throws Exception {
		BizHost.login("13800002001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBizActivity.class);
		intent.putExtra("tag_ring_reg_type", 3);
		intent.putExtra("tag_name", "热门海浪01");
		// OpenBizActivity's OK opens the services and finishes with RESULT_OK; the server records
		// diy "1" and ConfigInfo agrees.
		final OpenBizActivity activity = Robolectric.buildActivity(OpenBizActivity.class, intent).setup().get();
		activity.findViewById(R.id.dlg_ok).performClick();
		BizHost.waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("1", BizHandlers.state(server, "13800002001").getString("diy"));
		assertTrue(AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2());

		// a number the operator serves only by phone is asked to call when it orders (7100)
		BizHandlers.state(server, "13900000000").put("ring", "1");
		// This number already has the ring flag, so ordering listed ring 4 goes through the
		// deadline dialog and then the desc dialog, whose OK dials tel:12530222.
		BizHost.login("13900000000");
		AnimationActivity host = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		new ListScreenEntity(host).tapColourRing(listedRing(4));
		BizHost.dialogWith(R.id.deadline).findViewById(R.id.dlg_ok).performClick();
		BizHost.dialogWith(R.id.desc).findViewById(R.id.dlg_ok).performClick();
		assertEquals("tel:12530222", shadowOf(host).getNextStartedActivity().getDataString());
	}

	/** The rings of a category of the home list, as the stand-in serves them (120). */
	private static RingResItem listedRing(int index) throws Exception {
		// Fetches category c1's ring list straight from the server through AccountHost.call rather
		// than through a screen, and returns the item at index.
		QueryRingResListRequest request = new QueryRingResListRequest("0");
		request.setCategoryId("c1");
		return ((QueryRingResListResult) com.iflytek.ui.login.AccountHost.call(request)).getRingItem(index);
	}

	private static String currentRingTitle(String caller) throws Exception {
		// Asks the server for the number's current colour ring and returns its title, or null when
		// the request fails, so a title comparison stays false until a ring is set.
		DefColorRingResult cur = (DefColorRingResult) com.iflytek.ui.login.AccountHost.call(new QueryCurColorRingRequest(caller));
		return cur.requestSuccess() ? cur.mDefColorRingItem.getTitle() : null;
	}

	/**
	 * From the featured tab, a user without services taps a row's colour-ring button: offered to
	 * open both, opened on the stand-in, the ring becomes the colour ring and the Mine tab shows it;
	 * a normal colour ring of the tab is then ordered at its fee, and a refused order shows the operator's text.
	 */
	@Test
	public void setListedRingAsColourRing() throws Exception {
		final TaoRingTabFragment tab = featuredTab("13800003001");
		final RingResItem ring = (RingResItem) featuredRings(tab).getItem(0);
		// For this number with no services, click_btn in the offer dialog opens both services and
		// sets the ring; the server's current title must then match it.
		tab.onClickSetColorRing(featuredRings(tab), 0, ring, null);
		BizHost.click(R.id.click_btn);
		BizHost.waitFor(() -> ring.getTitle().equals(currentRingTitle("13800003001")));
		assertEquals("1", BizHandlers.state(server, "13800003001").getString("diy"));
		waitForMineTabRing(tab, ring.getTitle());

		// Item 4 is a normal ring: confirming the deadline dialog orders it, and a toast names it
		// as the new colour ring.
		tab.onClickSetColorRing(featuredRings(tab), 4, (RingResItem) featuredRings(tab).getItem(4), null);
		BizHost.dialogWith(R.id.deadline).findViewById(R.id.dlg_ok).performClick();
		BizHost.waitForToast("订购成功，《热门街角05》已设为您的彩铃");
		assertEquals("热门街角05", currentRingTitle("13800003001"));

		// The order of item 9 is refused: the toast carries the server's text and the current ring
		// stays unchanged.
		tab.onClickSetColorRing(featuredRings(tab), 9, (RingResItem) featuredRings(tab).getItem(9), null);
		BizHost.dialogWith(R.id.deadline).findViewById(R.id.dlg_ok).performClick();
		BizHost.waitForToast("该铃音版权已到期，暂时不能订购");
		assertEquals("热门街角05", currentRingTitle("13800003001"));
	}

	/** A normal ring (ring type 2) needs only the colour ring: a number with no service opens it (104), and the ring is set (save_work). */
	@Test
	public void openColourRingForNormalRing() throws Exception {
		final TaoRingTabFragment tab = featuredTab("13800001101");
		tab.onClickSetColorRing(featuredRings(tab), 4, (RingResItem) featuredRings(tab).getItem(4), null);
		// Only the colour ring is offered here. After it opens, the tip names the ring and the
		// current ring is set, while diy stays "0".
		BizHost.dialogWith(R.id.open_ring_only_layout).findViewById(R.id.dlg_ok).performClick();
		TextView tip = (TextView) BizHost.dialogWith(R.id.tipdlgtip).findViewById(R.id.tipdlgtip);
		assertTrue(tip.getText().toString().contains("《热门街角05》"));
		assertEquals("热门街角05", currentRingTitle("13800001101"));
		assertEquals("0", BizHandlers.state(server, "13800001101").getString("diy"));
		waitForMineTabRing(tab, "热门街角05");
	}

	/** The featured tab of the home screen, started for a logged-in number, once its rings are shown. */
	private static TaoRingTabFragment featuredTab(String caller) throws Exception {
		BizHost.login(caller);
		// Login comes before launch, so the home screen starts with the number already logged in.
		Activity home = StartHost.launch().get();
		final TaoRingTabFragment tab = (TaoRingTabFragment) ((FragmentActivity) home).getSupportFragmentManager()
				.findFragmentByTag("jingxuan");
		// Waits until the current page's adapter has at least one ring.
		BizHost.waitFor(() -> featuredRings(tab) != null && featuredRings(tab).getCount() > 0);
		return tab;
	}

	/** Opens the Mine tab and waits until it shows the given ring as the current colour ring. */
	private static void waitForMineTabRing(TaoRingTabFragment tab, final String title) throws Exception {
		FragmentActivity home = tab.getActivity();
		// tab_4_view selects the Mine tab, tagged wode; its cur_coloring_name view must come to
		// show the title.
		home.findViewById(R.id.tab_4_view).performClick();
		final MineTabFragment mine = (MineTabFragment) home.getSupportFragmentManager().findFragmentByTag("wode");
		BizHost.waitFor(() -> title.equals(((TextView) mine.getView().findViewById(R.id.cur_coloring_name)).getText().toString()));
	}

	/** The ring list of the featured tab's current page. */
	private static RingItemAdapter featuredRings(TaoRingTabFragment tab) {
		// The adapter is chosen by the pager's current page, so row indexes passed to
		// onClickSetColorRing refer to that page.
		int page = ((ViewPager) tab.getView().findViewById(R.id.homepage_viewpager)).getCurrentItem();
		return tab.getAdapterByIndex(page);
	}

	/** One's own work is set as colour ring from the works page; the DIY ring is opened first (234, 104, 229). */
	@Test
	public void setOwnWorkAsColourRing() throws Exception {
		BizHost.login("13800004001");
		AnimationActivity activity = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		// The colour ring is opened first through OpenRingDialog, so only the DIY ring remains to
		// open when the work is set.
		new OpenRingDialog(activity, 2, null, "晨光小调", "w1", null, false, null).show();
		BizHost.dialogWith(R.id.open_ring_only_layout).findViewById(R.id.dlg_ok).performClick();
		BizHost.waitFor(() -> "1".equals(BizHandlers.state(server, "13800004001").getString("ring")));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWorkActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("isme", true);
		final UserWorkActivity works = Robolectric.buildActivity(UserWorkActivity.class, intent).setup().get();
		final ListView list = ((PullToRefreshListView) works.findViewById(R.id.base_pulllist)).getRefreshableView();
		BizHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		FriendsDymInfo work = (FriendsDymInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		// Reflection reaches mEntity, declared on BasePH20Activity, from this package.
		Field entity = BasePH20Activity.class.getDeclaredField("mEntity");
		entity.setAccessible(true);
		((UserWorkViewEntity) entity.get(works)).onClickSetColorRing(0, work);
		// click_btn opens the DIY ring and sets the work; the wait compares the work's name with
		// the server's current ring title.
		BizHost.click(R.id.click_btn);
		BizHost.waitFor(() -> work.mName.equals(currentRingTitle("13800004001")));
		assertEquals("1", BizHandlers.state(server, "13800004001").getString("diy"));
	}

	/** The free trial is offered on setting an app ring, taken (157), and the ring then set; after it ends a task opens the DIY ring. */
	@Test
	public void freeTrial() throws Exception {
		BizHost.login("13800005001");
		AnimationActivity activity = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		// Each number first has the colour ring opened through OpenRingDialog before it sets
		// listed ring 1.
		new OpenRingDialog(activity, 2, null, "热门海浪02", "b002", null, false, null).show();
		BizHost.dialogWith(R.id.open_ring_only_layout).findViewById(R.id.dlg_ok).performClick();
		BizHost.waitFor(() -> "1".equals(BizHandlers.state(server, "13800005001").getString("ring")));

		ListScreenEntity list = new ListScreenEntity(activity);
		RingResItem ring = listedRing(1);
		list.tapColourRing(ring);
		BizHost.dialogWith(R.id.set_diyring_tip).findViewById(R.id.dlg_ok).performClick();
		// Taking the trial marks free "taken" on the server. The tip dialog then shows again, and
		// its OK sets the ring.
		BizHost.click(R.id.get_free_activity_btn);
		BizHost.waitFor(() -> "taken".equals(BizHandlers.state(server, "13800005001").getString("free")));
		BizHost.dialogWith(R.id.set_diyring_tip).findViewById(R.id.dlg_ok).performClick();
		BizHost.waitFor(() -> ring.getTitle().equals(currentRingTitle("13800005001")));

		BizHost.login("13800005002");
		new OpenRingDialog(activity, 2, null, "热门海浪02", "b002", null, false, null).show();
		BizHost.dialogWith(R.id.open_ring_only_layout).findViewById(R.id.dlg_ok).performClick();
		BizHost.waitFor(() -> "1".equals(BizHandlers.state(server, "13800005002").getString("ring")));
		// With free set to "expired" on the server, the same taps submit a task instead; it ends
		// at status "0" with diy opened.
		BizHandlers.state(server, "13800005002").put("free", "expired");
		list.tapColourRing(ring);
		BizHost.dialogWith(R.id.set_diyring_tip).findViewById(R.id.dlg_ok).performClick();
		BizHost.click(R.id.get_free_activity_btn);
		BizHost.waitFor(() -> "0".equals(taskStatus("13800005002")));
		assertEquals("1", BizHandlers.state(server, "13800005002").getString("diy"));
	}

	/** A unicom number opens the free-flow pack (104, "0002") on its page. */
	@Test
	public void freeFlowPack() throws Exception {
		BizHost.login("13000006001");
		final UnicomFreeFlowActivity activity = Robolectric.buildActivity(UnicomFreeFlowActivity.class).setup().get();
		// For this number the page's button opens the free-flow pack. ConfigInfo then reports the
		// DIY ring and the server records freeflow "1".
		activity.findViewById(R.id.open_diy_ring).performClick();
		BizHost.waitFor(() -> AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2());
		assertEquals("1", BizHandlers.state(server, "13000006001").getString("freeflow"));
		// replaceHost returns this URL unchanged.
		assertEquals("http://ring.example/a.mp3", FreeFlowHelper.replaceHost(activity, "http://ring.example/a.mp3"));
	}

	/** The operator page from the VIP page: platform login (313), page loaded, order asked by JS, result back to the VIP page. */
	@Test
	public void operatorPage() throws Exception {
		BizHost.login("13800007001");
		// the VIP page of a mobile number opens the operator's page for its result
		UpgradeDiyringLvZuanActivity vip = Robolectric.buildActivity(UpgradeDiyringLvZuanActivity.class).setup().get();
		// For this mobile number the button starts BizCordovaActivity instead of dialing, and the
		// test builds that activity from the started intent.
		vip.findViewById(R.id.click_btn).performClick();
		Intent intent = shadowOf(vip).getNextStartedActivity();
		assertEquals(BizCordovaActivity.class.getName(), intent.getComponent().getClassName());
		final BizCordovaActivity activity = Robolectric.buildActivity(BizCordovaActivity.class, intent).setup().get();
		final CordovaWebViewImpl appView = appView(activity);
		final WebView web = (WebView) appView.getView();
		// Waits for the first page load before driving the plugins.
		BizHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

		// the page's part: it reports being loaded, the activity asks it to order
		activity.getPluginManager().exec("OpenBiz", "cdv_onPageLoaded", "cb1", "[]");
		// After cdv_onPageLoaded, the activity calls the page's orderBizAndRing with the number,
		// which shows up as the last loaded javascript URL.
		BizHost.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("orderBizAndRing('13800007001','pt"));
		// The reported result finishes the activity with RESULT_OK and the complete marker, and
		// ConfigInfo then shows both services.
		activity.getPluginManager().exec("OpenBiz", "cdv_onOpenBizResult", "cb2",
				"[{\"resultcode\":0,\"operatecode\":3}]");
		BizHost.waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("open_biz_result_complete",
				shadowOf(activity).getResultIntent().getStringExtra("extra_params_open_biz_result"));
		assertTrue(AppConfigManager.getInstance().getConfigInfo().isRingUser2());
		assertTrue(AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2());
		// Feeding that result back to the VIP page makes it show the user info layout.
		shadowOf(vip).receiveResult(intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals(android.view.View.VISIBLE, vip.findViewById(R.id.userinfo_layout).getVisibility());

		// an activity page asks the client's info through ClientInfoPlugin
		Intent page = new Intent(RuntimeEnvironment.getApplication(), KuRingCordovaActivity.class);
		page.putExtra("link_url", "http://act.example/page");
		ActivityController<KuRingCordovaActivity> pageController = Robolectric.buildActivity(KuRingCordovaActivity.class,
				page).setup();
		KuRingCordovaActivity act = pageController.get();
		CordovaWebViewImpl actView = appView(act);
		// exec returns true for this action, and the plugin answers through a loaded URL that
		// holds callback id cb3 and the appcode field.
		assertTrue(act.getPluginManager().exec("ClientInfo", "cdv_getClientInfo", "cb3", "[]"));
		String callback = shadowOf((WebView) actView.getView()).getLastLoadedUrl();
		assertTrue(callback, callback.contains("cb3") && callback.contains("appcode"));
		// the page hooks once it has loaded
		act.onMessage("onPageFinished", "http://act.example/page");
		// Once onPageFinished has been seen, pausing the activity loads the page's onPause hook.
		pageController.pause();
		assertEquals("javascript:KuYin.ine.onPause()", shadowOf((WebView) actView.getView()).getLastLoadedUrl());
	}

	/** The colour-ring FAQ page loads its address. */
	@Test
	public void colorringRulePage() throws Exception {
		ReadColorringRuleActivity activity = Robolectric.buildActivity(ReadColorringRuleActivity.class).setup().get();
		WebView web = findWebView(activity.getWindow().getDecorView());
		// The rule page loads exactly the URL held in the usually_qustion string.
		assertEquals(activity.getString(R.string.usually_qustion), shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Depth-first search of the view tree that returns the first WebView found, or null.
	 */
	private static WebView findWebView(android.view.View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	private static CordovaWebViewImpl appView(Activity activity) throws Exception {
		// appView is a field of CordovaActivity, so it is read by reflection from the activity
		// instance.
		Field f = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		return (CordovaWebViewImpl) f.get(activity);
	}
}
