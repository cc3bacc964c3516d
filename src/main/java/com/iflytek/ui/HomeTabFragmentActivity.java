/*
 * Runs the app's main screen: a header fragment, an optional bottom tab bar and up to four tab
 * fragments stacked in one container, where only the selected fragment is shown. onCreate reads
 * AppConfig to choose between a fixed four-tab set and a configured tab list, builds the
 * fragments, then posts itself as a Runnable so that run() starts the keyword, login and
 * startup-data work after creation. Tab changes go through selectTab2, which records previousTab
 * and currentTab, swaps fragment visibility in switchFragment and refreshes icons and titles in
 * updateTabUi. Results from both the request queue and the direct HTTP sender end in
 * onHttpRequestCompleted or onHttpRequestError. Key presses go to the current tab fragment before
 * the double-press exit logic.
 */
package com.iflytek.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.ads.AdListener;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.config.TabConfig;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.essentialring.R;
import com.iflytek.http.EventReporter;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsRequest;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;
import com.iflytek.playnotification.PlayNotificationManager;
import com.iflytek.player.PlayerService;
import com.iflytek.push.PushHelper;
import com.iflytek.slidingmenu.HeaderMenuView;
import com.iflytek.ui.create.CreateFragment;
import com.iflytek.ui.create.LocalMusicEditFragment;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.ConductivityFragment;
import com.iflytek.ui.fragment.GoodAppFragment;
import com.iflytek.ui.fragment.GoodAppFragment1;
import com.iflytek.ui.fragment.MineTabFragment;
import com.iflytek.ui.fragment.TaoRingTabFragment;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.AnalyticsHelper;
import com.iflytek.ui.helper.LoginStateHelper;
import com.iflytek.utility.ActivityTracker;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.RequestManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 底部导航Activity
 */
@SuppressLint("NewApi")
public class HomeTabFragmentActivity extends AnimationActivity implements
		View.OnClickListener, AdListener, HttpRequestListener,
		HeaderMenuView.TextResultListener,
		BottomTabFragment.TabSelectionListener,
		BaseFragment.OnFragmentSwitchListener, RequestManager.RequestQueueCallback,Runnable {

	/**
	 * Message code sent 500 ms after initFragments; TabHandler answers it by calling
	 * restoreCurrentTab.
	 */
	private static final int MESSAGE_TAB = 4;


	/**
	 * -1 means no tab is selected yet, so onPause, onResume and onResult check the range before
	 * indexing tabFragments. In configured-tab mode initFragments sets it to 0; in default mode it
	 * stays -1 until selectTab or selectTab2 assigns it.
	 */
	private int currentTab = -1;
	/**
	 * Tab that was left by the last switch; onSwitchEnd uses it to pause the old page.
	 */
	private int previousTab;

	private FragmentManager fm;

	/**
	 * Slots are indexed by tab position; a slot stays null when a configured tab key produces no
	 * fragment.
	 */
	private BaseFragment[] tabFragments = new BaseFragment[4];
	private HeaderFragment headerFragment;
	private BottomTabFragment bottomTabFragment;
	public static boolean tabLaunchedFlag = false;
	public static boolean tabResumedFlag = false;

	private View bottomContainer;

	/**
	 * Starting at -1 makes the first back press always count as more than 3000 ms after the
	 * previous one.
	 */
	private long lastBackPressTime = -1;

	private ViewGroup adLayout;
	/**
	 * The handler holds the activity only weakly, so queued messages do not keep a finished
	 * activity reachable.
	 */
	private TabHandler tabHandler = new TabHandler(this);

	private RequestHandle keywordsRequest;
	// tab标题
	private static int[] tabTitleIds = new int[] { R.string.tab_1,
			R.string.tab_2, R.string.tab_3, R.string.tab_4 };

	/**
	 * True when AppConfig reports no tab configuration; it selects the hard-wired fragments, icons
	 * and click logging.
	 */
	private	 boolean  useDefaultTabs = true;
	private  List<TabConfig> tabConfigs;
	private  int tabCount;
	/**
	 * Loaded lazily in updateTabUi; null means the colour list has not been read yet.
	 */
	private ColorStateList normalTextColor = null;
	/**
	 * Loaded lazily in updateTabUi; 0 means the colour has not been read yet.
	 */
	private int selectedTextColor;
	private String shortcutDialogTitle = "快捷方式弹框";
	private boolean adShown = false;

	/**
	 * Set through setTabsSwitchable and reapplied in onResume as the visibility of the bottom tab
	 * news badge.
	 */
	private boolean tabsSwitchable;

	/**
	 * On a login broadcast the account is synced through the service before onLoginBroadcast runs;
	 * a logout broadcast takes no action.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("broadcast_login".equals(action)) {
				// 登陆
				KuRingManagerService.syncAccount(HomeTabFragmentActivity.this);
				onLoginBroadcast();
			}else if("broadcast_logout".equals(action)){// 注销
			}
		}
	};

	/**
	 * -1 when there is no ad or it was closed, 2 after a load succeeds, 3 after a load fails.
	 */
	private int adState = -1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Message 1 triggers checkPushService and MESSAGE_TAB triggers restoreCurrentTab; nothing runs
	 * once the activity has been collected.
	 */
	private static class TabHandler extends Handler {
		WeakReference<HomeTabFragmentActivity> activityRef;

		public TabHandler(HomeTabFragmentActivity activity) {
			activityRef = new WeakReference<HomeTabFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeTabFragmentActivity activity = activityRef.get();
			if (null == activity) {
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				activity.checkPushService();

				break;
			case MESSAGE_TAB:

				activity.restoreCurrentTab();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackgroundPoolRequestCompleted(BaseResult result,
			int requestCode, String requestString, Object bindData) {
		// Queue callbacks are forwarded to the direct-send listener methods, so both request paths
		// share one handler; bindData is dropped.
		onHttpRequestCompleted(result, requestCode);
	}

	@Override
	public void onBackgroundPoolRequestError(int exception, int requestCode,
			String requestString, Object bindData) {
		onHttpRequestError(exception, requestCode, requestString);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state keeps the framework from restoring old
		// fragments, so initFragments always starts from fresh instances.
		super.onCreate(null);
		tabResumedFlag = true;
		// The tab configuration is read before initHeaderAndBottom and initFragments, which depend
		// on it.
		useDefaultTabs = !AppConfig.getInstance(this).hasTabs();
		tabCount = AppConfig.getInstance(this).getTabCount();
		tabConfigs = AppConfig.getInstance(this).getTabs();
		setContentView(R.layout.home_tab_activity_layout);
		// fm must be set before initHeaderAndBottom and initFragments open their transactions.
		fm = getSupportFragmentManager();
		initWindow(R.color.title_main);
		initHeaderAndBottom();
		initFragments();
		if (AdConfigHelper.getAdHelper(this, "008") != null) {
			AdConfigHelper.getAdHelper(this, "008").loadAd(this,null);
		}

		onPostCreateTasks();

		// Posting to the main-thread handler delays run() until onCreate has returned.
		tabHandler.post(this);

		registerLoginReceiver();

		LoginStateHelper.getInstance().register(this);

		if (AppConfig.getInstance(this).isShowTabEnabled()) {
			if (com.gionee.c.c.a()) {
				if (com.gionee.c.c.a(this)) {
					com.gionee.c.c.a(this, 100);
				}
			}
		}
	}
	private void onPostCreateTasks() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After the service is stopped, the receiver unregistered, the keyword request cancelled
		// and the caches released, the process is killed, so nothing survives this activity.
		stopService(new Intent(this,KuRingManagerService.class));
		unregisterLoginReceiver();
		cancelKeywordsRequest();
		LoginStateHelper.getInstance().unregister();
		MyApplication.getInstance().getImageCache().release();
		EventReporter.release();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPause(this);
		super.onPause();
		// A page end is reported only when currentTab is a valid index and that slot holds a
		// fragment.
		if (currentTab >= 0 && currentTab < tabFragments.length
                && tabFragments[currentTab] != null) {
			tabFragments[currentTab].onPageEnd();
		}
		ActivityTracker.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResume(this);
		tabResumedFlag = true;

		if (currentTab >= 0 && currentTab < tabFragments.length
                && tabFragments[currentTab] != null) {
			tabFragments[currentTab].onPageStart();
		}

		// The switchable flag is reapplied as the badge visibility on every resume.
		setBottomTabVisible(tabsSwitchable);

		ActivityTracker.onActivityResume(this);
	}

	@Override
	public void onClick(View v) {

	}

	private void initHeaderAndBottom() {
		adLayout = (ViewGroup) findViewById(R.id.ad_layout);

		headerFragment = new HeaderFragment();
		Bundle extra = new Bundle();
		// "header_type" carries getMaxCount, the same value that updateTabUi switches on for
		// header updates.
		extra.putInt("header_type", AppConfig.getInstance(
				HomeTabFragmentActivity.this).getMaxCount());
		headerFragment.setArguments(extra);
		headerFragment.setTabSelectionListener(this);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.header_container, headerFragment, "header");

		int tabStyle = AppConfig.getInstance(this).getTabStyle();
		// Style 2 has no bottom tab fragment, so bottomTabFragment stays null. updateTabUi
		// then skips the bottom tab icons and captions.
		if (tabStyle == 2) {
			// 隐藏底部tab容器
			bottomContainer = findViewById(R.id.bottom_container);
			bottomContainer.setVisibility(View.GONE);
		} else {
			bottomTabFragment = new BottomTabFragment();
			bottomTabFragment.setTabSelectionListener(this);
			ft.add(R.id.bottom_container, bottomTabFragment, "bottom");
		}
		// The header and, when present, the bottom bar are added in one transaction that allows
		// state loss.
		ft.commitAllowingStateLoss();
	}

	private void switchFragment(int lastIndex, int currentIndex,
			boolean animation) {
		BaseFragment last = tabFragments[lastIndex];
		BaseFragment current = tabFragments[currentIndex];

		FragmentTransaction ft = fm.beginTransaction();
		if (animation) {
			// A move to a higher index slides in from the right side, a move to a lower index from
			// the left: 0→2 uses push_left_in/push_left_out, while 2→0 uses
			// push_right_in/push_right_out.
			int enterAnim = currentIndex > lastIndex ? R.anim.push_left_in
					: R.anim.push_right_in;
			int exitAnim = currentIndex > lastIndex ? R.anim.push_left_out
					: R.anim.push_right_out;
			ft.setCustomAnimations(enterAnim, exitAnim);
		}
		// A fragment is added to the container on its first display and only shown after that; the
		// fragment being left is hidden in both cases.
		if (!current.isAdded()) {
			ft.hide(last);
			ft.add(R.id.fragment_container, current).commitAllowingStateLoss();
		} else {
			ft.hide(last);
			ft.show(current).commitAllowingStateLoss();
		}
	}

	/**
	 * Releases the player, submits logs and stats and clears notifications before finish, which
	 * leads to onDestroy killing the process.
	 */
	private void exitApp() {
		// 注销心跳
		KuRingManagerService.stopHeartbeat(this);
		// 释放播放器
		PlayerService s = MyApplication.getPlayerService();
		if (s != null) {
			s.releasePlayer();
		}
		// 提交ActionLog
		ActionLogger.getInstance().submitLogs();
		// 提交统计数据
		AnalyticsHelper.getInstance().submitStats();
		// 清除所有通知
		PlayNotificationManager.cancelAll();
		// 退出应用程序
		finish();
	}

	private void requestKeywords() {
		QueryKeywordsRequest keywordsRequest=new QueryKeywordsRequest();
		// Asks for up to "1000" keywords.
		keywordsRequest.setSize("1000");
		RequestManager messageQueue = MyApplication.getInstance().getMessageQueue();
		if(messageQueue != null){
			// On the queued path the result comes back through the onBackgroundPool callbacks;
			// only the direct path below keeps a handle that cancelKeywordsRequest can cancel.
			messageQueue.addRequest(keywordsRequest,null,null, this);
		}else{
			keywordsRequest.setSize("1000");
			this.keywordsRequest = HttpRequestSender.send(keywordsRequest, this,keywordsRequest.buildContent(), this);
		}
	}

	private void cancelKeywordsRequest() {
		if (this.keywordsRequest != null) {
			this.keywordsRequest.cancel();
			this.keywordsRequest = null;
		}
	}

	/**
	 * push服务未注册时重新提交push信息
	 */
	public void checkPushService() {
		if (!PushHelper.isPushRegistered(this)) {
			KuRingManagerService.submitPushInfo(this);
		}
	}

	@Override
	public void onHttpRequestCompleted(final BaseResult result, int requestCode) {
		// A null result is handled as error -1. Code 159 caches keyword results that succeeded;
		// for code 172, a failure resubmits push info and a success binds push to the logged-in
		// user's ID.
		if (result == null) {
			onHttpRequestError(-1, requestCode, null);
			return;
		}
		if (requestCode == 159) {
			if (result != null && result.requestSuccess()) {
				CacheForEverHelper.saveKeywordsResult((QueryKeywordsResult) result);
			}
		} else if (requestCode == 172) {
			if (!result.requestSuccess()) {
				KuRingManagerService.submitPushInfo(this);
			} else {
				ConfigInfo configInfo = AppConfigManager.getInstance()
						.getConfigInfo();
				// 更新push服务的用户ID
				if (configInfo != null && configInfo.isLogin()) {
					PushHelper.bindAccount(this, configInfo.getUserId());
				}
			}
		}
	}

	@Override
	public void onHttpRequestError(int exception, int requestCode,
			String requestString) {
		// Only code 172 reacts, by resubmitting push info; every other error is ignored.
		switch (requestCode) {
		case 172:
			KuRingManagerService.submitPushInfo(this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current tab fragment handles the key first. A back press it leaves unhandled goes to
		// the "008" ad helper: if an ad is shown, the press is used up without counting toward
		// exit; otherwise handleBackPress runs. Back is always reported as handled.
		boolean handled = tabFragments[currentTab].onKeyDown(keyCode, event);
		if (!handled) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (AdConfigHelper.getAdHelper(this, "008") == null
						|| !AdConfigHelper.getAdHelper(this, "008").showAd(this, "008")) {
					handleBackPress();
				}
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}

	/**
	 * 返回按键处理逻辑：3秒内连按两次退出
	 */
	protected void handleBackPress() {
		long now = System.currentTimeMillis();
		// Example: with the last press at -1, a press at 10000 shows the toast and stores 10000. A
		// press at 12500 (2500 ≤ 3000) exits. A press at 14000 instead (4000 > 3000) shows the
		// toast again and starts a new window.
		if (now - lastBackPressTime > 3000) {
			lastBackPressTime = now;
			toast(R.string.press_back_exit);
		} else {
			exitApp();
		}
	}

	public void onTabSwitched() {

	}

	public void onTabClicked(int index, String tippedString) {
		// The titles come from the four default string ids and logging happens only in default
		// mode, so index must be 0 to 3 there. selectTab2 passes "1" as tippedString.
		String[] tabTitle = new String[] {
				getResources().getString(tabTitleIds[0]),
				getResources().getString(tabTitleIds[1]),
				getResources().getString(tabTitleIds[2]),
				getResources().getString(tabTitleIds[3]) };

		if(useDefaultTabs) {
			logTabClick(tabTitle[index], index, tippedString);
		}
	}

	public void logTabClick(String title, int index, String tippedString) {
		// The same title is written into several fields of the log event.
		ActionLogger.getInstance().logEvent(title, "", title, "", title, "",
				tippedString, index, null);
	}

	@Override
	public void selectTab(int index) {
		// Only records the index; it does not switch fragments or update the UI.
		currentTab = index;
	}

	public void onHeaderLoginChanged(boolean login) {

	}

	public void onSecondTabChanged(boolean hasNew) {

	}

	public void onThirdTabChanged(boolean hasNew) {

	}

	public void setBottomTabVisible(boolean visible) {
		if (bottomTabFragment != null) {
			bottomTabFragment.setNewsBadgeVisible(visible);
		}
	}

	@Override
	public void onHomeTabTapped() {
		onTabSwitched();
	}

	@Override
	public void setSearchTabVisible(boolean visible) {
		onHeaderLoginChanged(visible);
	}

	@Override
	public void setTabDisplayed(int index) {
		updateTabUi(index);
	}

	@Override
	public void setTabBadge(int index, String badge) {
		// A badge update from the tab bar is logged as a tab click, with the badge text as
		// tippedString.
		onTabClicked(index, badge);
	}

	@Override
	public void setNewsTabVisible(boolean visible) {
		onSecondTabChanged(visible);
	}

	@Override
	public void setMineTabChecked(boolean visible) {
		onThirdTabChanged(visible);
	}

	@Override
	public boolean isTabEnabled(int index) {
		// Performs the switch itself; the return value is true whenever index differed from
		// currentTab.
		return selectTab2(index);
	}

	public void restoreCurrentTab() {
		// Maps tabs 0 to 3 to their per-tab handlers; -1 or any other value does nothing.
		switch (currentTab) {
		case 0:
			onHeaderLoginChanged(true);
			break;

		case 1:
			onSecondTabChanged(true);
			break;

		case 2:
			onThirdTabChanged(true);
			break;

		case 3:
			onTabSwitched();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResult(String result) {
		// With a null result on a tab other than TaoRingTabFragment, the default title is used. On
		// a TaoRingTabFragment tab the fragment's mCurTitle is used whatever the result is. A
		// non-null result on any other tab leaves the title unchanged.
		if (headerFragment != null && currentTab >= 0
				&& currentTab < tabFragments.length) {
			if (result == null
					&& !(tabFragments[currentTab] instanceof TaoRingTabFragment)) {// 用默认的title
				String tabTitle = getTabTitle(currentTab);
				headerFragment.setTitleText(tabTitle);
			} else if (tabFragments[currentTab] instanceof TaoRingTabFragment) {
				TaoRingTabFragment ringFragment = (TaoRingTabFragment) tabFragments[currentTab];
				headerFragment.setTitleText(ringFragment.mCurTitle);
			}

		}
	}

	private String getTabTitle(int index) {
		String tabTitle = null;
		try {
			if (AppConfig.getInstance(HomeTabFragmentActivity.this)
					.hasTabs()) {
				// Configured titles are copied into an array of length tabCount and then indexed.
				// Any exception, such as an index outside the array, makes the method return null.
				String[] tabTitles = new String[tabCount];
				for (int i = 0; i < tabConfigs.size(); i++) {
					tabTitles[i] = tabConfigs.get(i).tabTitle;
				}
				tabTitle =  tabTitles[index];
			} else {
				tabTitle = getString(HeaderFragment.tabTitleIds[index]);
			}
		}catch (Exception e){

		}
		return tabTitle;
	}

	private void initFragments() {
		// Default mode: tab 0 is TaoRingTabFragment, tab 1 depends on isStateOne, tab 2 on
		// isModeTwo and then isLoopEnabled, and tab 3 is MineTabFragment. All four are tagged "0"
		// to "3", and tabs 1 to 3 start hidden.
		if (useDefaultTabs) {
			tabFragments[3] = new MineTabFragment();
			tabFragments[0] = new TaoRingTabFragment();
			if(AppConfig.getInstance(this).isStateOne()) {
				tabFragments[1] = new LocalMusicEditFragment();
			}else {
				tabFragments[1] = new CreateFragment();
			}

			if (AppConfig.getInstance(this).isModeTwo()) {
				tabFragments[2] = new ConductivityFragment();
			}else if (AppConfig.getInstance(this).isLoopEnabled()){
				tabFragments[2] = new GoodAppFragment1();
			} else {
				tabFragments[2] = new GoodAppFragment();
			}

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment_container, tabFragments[0], String.valueOf(0));
			ft.add(R.id.fragment_container, tabFragments[1], String.valueOf(1));
			ft.add(R.id.fragment_container, tabFragments[2], String.valueOf(2));
			ft.add(R.id.fragment_container, tabFragments[3], String.valueOf(3));
			ft.hide(tabFragments[1]);
			ft.hide(tabFragments[2]);
			ft.hide(tabFragments[3]);
			ft.commitAllowingStateLoss();
		}else {
			FragmentTransaction ft = fm.beginTransaction();
			// Configured mode: each fragment is created from its tab key and hidden, then tab 0 is
			// shown and selected; the tab key is also used as the fragment tag.
			for(int i =0;i<tabCount;i++){
				TabConfig tab = tabConfigs.get(i);
				BaseFragment  fragment = TabConfig.createFragment(this, tab.tabKey);
				// The slide interface is attached only to TaoRingTabFragment tabs, and only when
				// offline mode is enabled.
				if (fragment instanceof TaoRingTabFragment) {
					if (AppConfig.getInstance(HomeTabFragmentActivity.this)
							.isOfflineEnabled()) {
						TaoRingTabFragment ringFrag = (TaoRingTabFragment) fragment;
						ringFrag.setmSlidInterface(this);
					}
				}
				if(fragment != null) {
					tabFragments[i] = fragment;
					ft.add(R.id.fragment_container, tabFragments[i], tab.tabKey);
					ft.hide(tabFragments[i]);
				}
			}

			ft.show(tabFragments[0]);
			currentTab = 0;
			ft.commitAllowingStateLoss();
		}
		// Half a second later restoreCurrentTab runs for whatever tab is selected by then.
		tabHandler.sendEmptyMessageDelayed(MESSAGE_TAB, 500);
		// Listeners are set only on the first tabCount slots, which also covers default mode when
		// tabCount is at least 4.
		for (int i = 0; i < tabCount; i++) {
			BaseFragment fragment = tabFragments[i];
			if (fragment != null) {
				fragment.setFragmentSwitchListener(this);
			}
		}
	}

	@Override
	public void onSwitchStart(BaseFragment f) {

	}

	@Override
	public void onSwitchEnd(BaseFragment f) {
		// Acts only when the fragment that finished switching is the new current one. The
		// lifecycle calls are made by hand: the old page is paused and ended, and the new one is
		// initialised, resumed and started.
		BaseFragment lastFragment = tabFragments[previousTab];
		BaseFragment newCurrentFragment = tabFragments[currentTab];
		if (f == newCurrentFragment && f != null) {
			lastFragment.onPause();
			lastFragment.onPageEnd();
			newCurrentFragment.handleInitLogic();
			newCurrentFragment.onResume();
			newCurrentFragment.onPageStart();
		}
	}

	public void setTabsSwitchable(boolean switchable) {
		this.tabsSwitchable = switchable;
	}

	public boolean selectTab2(final int index) {
		boolean isSwitchSucceeded = false;
		// Reselecting the current tab changes nothing and returns false.
		if (currentTab != index) {
			// Leaving any tab other than 1, or other than a configured "jianji" tab, switches at
			// once. Leaving one of those tabs, with isStateOne set and unsaved data in
			// LocalMusicEditFragment, first asks for confirmation.
			if (currentTab != 1
					&& !(AppConfig.getInstance(this).hasTabs()
					&& TabConfig.isJianjiTab(tabConfigs
					.get(currentTab).tabKey))) {
				previousTab = currentTab;
				currentTab = index;
				switchFragment(previousTab, currentTab, true);
				updateTabUi(index);
				onTabClicked(index, "1");
			} else {
				if (tabFragments[currentTab] != null) {
					if (AppConfig.getInstance(this).isStateOne()) {
						if (tabFragments[1] instanceof LocalMusicEditFragment) {
							final LocalMusicEditFragment editFragment = (LocalMusicEditFragment) tabFragments[1];
							boolean isSave = editFragment
									.needSaveData();
							if (isSave) {
								// 有数据,提示是否退出
								final AskDialog2 dialog = new AskDialog2(
										this,
										getString(R.string.create_work_exit_tip),
										null,
										"确定", null,
										false);
								dialog.setActionListener(new AskDialog2.DialogActionListener() {

									@Override
									public void onClickOk() {
										// The edit data is reset only when the user confirms;
										// cancel keeps the current tab and the edit data.
										editFragment.resetData();
										previousTab = currentTab;
										currentTab = index;
										switchFragment(previousTab,
												currentTab, true);
										updateTabUi(index);
										onTabClicked(index, "1");

									}

									@Override
									public void onClickCancel() {
										// 取消继续编辑

									}
								});
								if (!dialog.isShowing()) {
									dialog.show();
								}
							} else {
								// 无数据，则释放,并切换fragment
								editFragment.resetData();
								previousTab = currentTab;
								currentTab = index;
								switchFragment(previousTab, currentTab,
										true);
								updateTabUi(index);
								onTabClicked(index, "1");
							}
						} else {
							previousTab = currentTab;
							currentTab = index;
							switchFragment(previousTab, currentTab, true);
							updateTabUi(index);
							onTabClicked(index, "1");
						}
					} else {
						previousTab = currentTab;
						currentTab = index;
						switchFragment(previousTab, currentTab, true);
						updateTabUi(index);
						onTabClicked(index, "1");
					}
				}

			}
			// True is returned even while the dialog waits, after a cancel, or when the current
			// slot is null.
			isSwitchSucceeded = true;
		}
		return isSwitchSucceeded;
	}

	@Override
	public void run() {
		// Runs once from the handler post in onCreate.
		requestKeywords();
		checkLoginState();
		loadStartupData();
	}

	private void checkLoginState() {
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		// The heartbeat and account sync start only for a logged-in user.
		if (configInfo != null && configInfo.isLogin()) {
			KuRingManagerService.startHeartbeat(this);
			KuRingManagerService.syncAccount(this);
		}
	}

	private void loadStartupData() {
		// Each call starts one named startup job in the service.
		KuRingManagerService.start(this, "query_server_configs");
		KuRingManagerService.start(this, "query_import_configs");
		KuRingManagerService.start(this, "record_examples");
		KuRingManagerService.start(this, "voice_model");
	}

	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_login");
		filter.addAction("broadcast_logout");
		registerReceiver(loginReceiver, filter);
		receiverRegistered = true;
	}

	private boolean receiverRegistered;
	private void unregisterLoginReceiver() {
		// The flag keeps unregister from running when the receiver was never registered.
		if (receiverRegistered) {
			unregisterReceiver(loginReceiver);
		}
	}

	private void onLoginBroadcast() {
	}

	public void updateTabUi(int index) {
		// The tab at index gets the highlight icon and selected colour, and every other tab gets
		// the normal ones.
		if (selectedTextColor == 0) {
			selectedTextColor = this.getResources().getColor(
					R.color.bottom_tab_textcolor_select);
		}
		int[] tabNormalIcon;
		int[] tabHighlightIcon;
		if(useDefaultTabs) {
			tabNormalIcon = new int[]{R.drawable.tab_1, R.drawable.tab_2, R.drawable.tab_3, R.drawable.tab_4};
			tabHighlightIcon = new int[]{R.drawable.tab_1_select, R.drawable.tab_2_select, R.drawable.tab_5_select, R.drawable.tab_4_select};
		}else {
			tabNormalIcon = new int[tabCount];
			tabHighlightIcon= new int[tabCount];
			for(int i =0;i <tabCount ;i++){
				tabNormalIcon[i] = TabConfig.getTabIcon(false,tabConfigs.get(i).tabKey);
				tabHighlightIcon[i] = TabConfig.getTabIcon(true,tabConfigs.get(i).tabKey);
			}
		}
		if (normalTextColor == null) {
			normalTextColor = this.getResources().getColorStateList(
					R.color.tab_text_color);
		}
		TextView[] tabCaption = bottomTabFragment != null ? bottomTabFragment.getTabTexts() : null;
		ImageView[] tabIcon = bottomTabFragment != null ? bottomTabFragment.getTabIcons() : null;
		// The check on bottomTabFragment stops the loop before the first pass when there is no
		// bottom bar, so the null caption and icon arrays are never read.
		for (int n = 0; bottomTabFragment != null && n < tabNormalIcon.length; n++) {
			if (index == n) {
				tabIcon[n].setImageResource(tabHighlightIcon[n]);
				tabCaption[n].setTextColor(selectedTextColor);
			} else {
				tabIcon[n].setImageResource(tabNormalIcon[n]);
				tabCaption[n].setTextColor(normalTextColor);
			}
		}
		// The header update depends on getMaxCount: 1 updates the title, 2 the subtitle, and 4 to
		// 6 go through onResult(null); any other value leaves the header unchanged.
		if (AppConfig.getInstance(this).getMaxCount() == 1 && headerFragment != null) {
			headerFragment.updateTitleForIndex(index);
		}else if (AppConfig.getInstance(this).getMaxCount() == 2 && headerFragment != null){
			headerFragment.updateSubtitleForIndex(index);

		}
		else if (AppConfig.getInstance(this).getMaxCount() == 4
				||AppConfig.getInstance(this).getMaxCount() == 5
				||AppConfig.getInstance(this).getMaxCount() == 6){
			onResult(null);
		}
	}

	@Override
	public void onADLoadSuccess(View splashView) {
		// The ad container is shown only after a successful load and hidden again on close.
		adLayout.setVisibility(View.VISIBLE);
		adShown = true;
		adState = 2;
	}

	@Override
	public void onADLoadFailed(int p1, String p2) {
		adState = 3;
	}

	@Override
	public void onADClose() {
		adLayout.setVisibility(View.GONE);
		adShown = false;
		adState = -1;
	}
}
