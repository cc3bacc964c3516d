/*
 * Robolectric tests for the app-recommendation lists, the APK download queue, promotion popups,
 * the side menu, cache clearing, the update check, the about page, the local reminder and action
 * logging, all run against the server that StartHost starts once for the class. Each test clicks
 * real views and then checks what the shadows recorded (started services and activities, dialogs,
 * toasts, notifications, alarms), along with the server's tables and files. The FunctionConfig
 * singleton and the server tables are shared by every test, so setUp takes a snapshot of the
 * config fields that tests change and tearDown puts them back. Work that runs off the main thread
 * is waited for by polling in rounds of StartHost.settle(50) or Thread.sleep(50), up to 100
 * rounds.
 */
package com.iflytek.apps;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.StartHost;
import com.iflytek.config.AppConfig;
import com.iflytek.config.FunctionConfig;
import com.iflytek.control.dialog.AppPromoDialog;
import com.iflytek.control.dialog.UpdateDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.HttpDownloader;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.playnotification.NotificationStartClientActivity;
import com.iflytek.ui.AboutContentActivity;
import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.ui.FeedbackActivity;
import com.iflytek.ui.HomeTabFragmentActivity;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MineActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SetActivity;
import com.iflytek.ui.UpdateActivity;
import com.iflytek.ui.fragment.GoodAppFragment;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.login.AccountHost;
import com.iflytek.upgrade.DownloadProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import server.RingServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App lists, APK queue, promo popup, side menu, cache, update, about, reminder, stats. */
@RunWith(RobolectricTestRunner.class)
public class AppsJobsTest {

	private static RingServer server;
	private Context app;
	private FunctionConfig config;
	/**
	 * Values as they were before the test, taken in setUp and restored in tearDown because
	 * launchWithSideMenu overwrites them on the shared config.
	 */
	private int maxCount;
	private boolean splash, guide;

	@org.junit.BeforeClass
	public static void prepare() throws Exception {
		server = StartHost.prepare();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// This is the config singleton's functionConfig, so any change made here outlives the test
		// unless tearDown restores it.
		config = AppConfig.getInstance(app).functionConfig;
		maxCount = config.maxCount;
		splash = config.splashEnabled;
		guide = config.guideEnabled;
		// Clears keys left by earlier tests. For example, "latest" = "2.0" from the update test
		// would otherwise make a later update check offer an upgrade, and downloads_302 would no
		// longer count from zero.
		server.store.table("apps").clear();
		// Storage must be mounted and report 1000 blocks total, free and available, so that
		// download code finding an external card sees one with room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	@After
	public void tearDown() {
		config.maxCount = maxCount;
		config.splashEnabled = splash;
		config.guideEnabled = guide;
	}

	/** The next app download the app handed to the service. */
	private static AppItem nextQueued() {
		// Drains started-service intents and throws away every one whose "method" is not
		// "add_downloadtask". Each call consumes intents, so two calls return two tasks in the
		// order they were queued, and null is returned once the queue is empty.
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if ("add_downloadtask".equals(intent.getStringExtra("method"))) {
				return (AppItem) intent.getSerializableExtra("add_appitem");
			}
		}
		return null;
	}

	private static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Runs up to 100 rounds of settle(50) and drains started activities in each round. Activities
	 * with another action are dropped, so a later nextActivity call will not see them.
	 */
	private static Intent waitForActivity(String action) throws Exception {
		for (int i = 0; i < 100; i++) {
			StartHost.settle(50);
			Intent intent;
			while ((intent = nextActivity()) != null) {
				if (action.equals(intent.getAction())) {
					return intent;
				}
			}
		}
		return null;
	}

	private Activity launchWithSideMenu() throws Exception {
		// These are the settings the side-menu tests launch with.
		config.maxCount = 9;
		config.splashEnabled = true;
		config.guideEnabled = true;
		Activity a = StartHost.launch().get();
		StartHost.settle(500);
		return a;
	}

	@Test
	public void goodAppsListAndPromotionsQueueADownload() throws Exception {
		Activity a = StartHost.launch().get();
		StartHost.settle(500);
		// The third tab shows the app list; the 1500 ms settle lets its rows load from the server
		// before the texts are read.
		a.findViewById(R.id.tab_3_view).performClick();
		StartHost.settle(1500);
		List<String> texts = StartHost.texts(a.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("天气助手", "记账本", "闹钟大师")));
		ListView list = findList(a).getRefreshableView();
		// Index getHeaderViewsCount() is the first data row after the list's header views, and the
		// test expects it to be app 301 once the dialog's OK is pressed.
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dlg_ok).performClick();
		assertEquals("301", nextQueued().mAppId);

		Intent intent = new Intent(app, BaseFragmentActivity.class);
		intent.putExtra(BaseFragmentActivity.KEY_FRAGMENT_CLASS_NAME, GoodAppFragment.class.getName());
		// BaseFragmentActivity takes the fragment to host as a class name in the intent extra.
		Activity promo = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
		StartHost.settle(1500);
		texts = StartHost.texts(promo.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("铃声活动", "手机助手下载", "相册管家", "来电秀")));
		ListView promoList = findList(promo).getRefreshableView();
		// Row header+2 has a download button (app_cloude) that queues app501 straight away. Row
		// header+3 only opens a dialog, and it is that dialog's pic_iv image which queues app502.
		promoList.getChildAt(promoList.getHeaderViewsCount() + 2).findViewById(R.id.app_cloude).performClick();
		assertTrue(nextQueued().mLinkUrl.endsWith("/files/app501.apk"));
		promoList.getChildAt(promoList.getHeaderViewsCount() + 3).findViewById(R.id.app_item_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pic_iv).performClick();
		assertTrue(nextQueued().mLinkUrl.endsWith("/files/app502.apk"));
	}

	/**
	 * Returns the first shown PullToRefreshListView, so a hidden list elsewhere in the layout is
	 * passed over.
	 */
	private static PullToRefreshListView findList(Activity a) {
		return (PullToRefreshListView) find(a.getWindow().getDecorView(), PullToRefreshListView.class);
	}

	/**
	 * Pre-order depth-first search. A view of the right type that is not shown is skipped, but its
	 * children are still searched.
	 */
	private static android.view.View find(android.view.View v, Class<?> type) {
		if (type.isInstance(v) && v.isShown()) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void apkQueueDownloadsOpensInstallerAndRetriesThenFails() throws Exception {
		AppItem item = new AppItem();
		item.mAppId = "302";
		item.mAppName = "记账本";
		item.mLinkUrl = server.fileUrl("app302.apk");
		// The same item is queued twice, yet downloads_302 is expected to be 1 below, so the
		// duplicate must not lead to a second download.
		KuRingManagerService.addAppDownloadTask(app, item);
		KuRingManagerService.addAppDownloadTask(app, item);
		StartHost.runServices();
		Intent install = waitForActivity(Intent.ACTION_VIEW);
		assertNotNull(install);
		// The installer intent carries the APK MIME type and a content: URI rather than a file:
		// path.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// The saved file is named after the app id plus ".apk" inside the app directory.
		File apk = new File(PathManager.getInstance().ensureAppDir() + "302.apk");
		assertArrayEquals(server.store.file("app302.apk"), java.nio.file.Files.readAllBytes(apk.toPath()));
		assertEquals(1, server.store.table("apps").get("downloads_302"));

		item = new AppItem();
		item.mAppId = "309";
		item.mAppName = "不存在";
		// The server has no file by this name, so every attempt fails and the task ends in a
		// failure notification.
		item.mLinkUrl = server.fileUrl("missing.apk");
		KuRingManagerService.addAppDownloadTask(app, item);
		StartHost.runServices();
		Notification failed = waitForFailedNotification();
		assertNotNull(failed);
		assertTrue(failed.tickerText.toString().endsWith("下载失败"));
	}

	/** The download notification that turned into a failure (it can be swiped away), if one shows within 5 s. */
	private Notification waitForFailedNotification() throws Exception {
		// Any notification carrying FLAG_AUTO_CANCEL is taken as the failed one; the first such
		// notification found is returned, and null after 100 rounds.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100; i++) {
			StartHost.settle(50);
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
					return n;
				}
			}
		}
		return null;
	}

	@Test
	public void apkThatCannotBeSavedFailsWithoutOpeningTheInstaller() throws Exception {
		// a folder left where the apk goes: the file can't be written
		new File(PathManager.getInstance().ensureAppDir() + "304.apk", "old").mkdirs();
		AppItem item = new AppItem();
		item.mAppId = "304";
		item.mAppName = "闹钟大师";
		// The URL is for app303.apk, but the file is saved under the id 304, where a folder
		// already sits.
		item.mLinkUrl = server.fileUrl("app303.apk");
		KuRingManagerService.addAppDownloadTask(app, item);
		StartHost.runServices();
		Notification failed = waitForFailedNotification();
		// Runs after the failure has shown up, then drains every started activity and checks that
		// none of them was the installer.
		for (Intent started; (started = nextActivity()) != null;) {
			assertNotEquals(Intent.ACTION_VIEW, started.getAction());
		}
		assertNotNull(failed);
		assertTrue(failed.tickerText.toString().endsWith("下载失败"));
	}

	@Test
	public void downloaderResumesWithRangeAfterAStop() throws Exception {
		final byte[] whole = server.store.file("app303.apk");
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The test uses onStart as a repeated hook: each call moves what buffer holds into file.
		// Once file has 10000 bytes or more the download is cancelled, and bytes still in buffer
		// at that point are carried over to the second download's first onStart.
		final HttpDownloader first = new HttpDownloader(app);
		first.setResumable(true);
		first.setDownloadCallback(new HttpDownloader.DownloadCallback() {
			@Override
			public void onStart() {
				file.write(buffer.toByteArray(), 0, buffer.size());
				buffer.reset();
				if (file.size() >= 10000) {
					first.cancel();
				}
			}

			@Override
			public void onFileInfo(String url, long size, String type) {
			}
		});
		first.download(server.fileUrl("app303.apk"), buffer, null);
		// Proves the first download really stopped partway.
		assertTrue(file.size() < whole.length);
		// A second resumable downloader for the same URL; onFileInfo must report the whole file's
		// length, not only the part that remains.
		HttpDownloader second = new HttpDownloader(app);
		second.setResumable(true);
		final long[] total = new long[1];
		second.setDownloadCallback(new HttpDownloader.DownloadCallback() {
			@Override
			public void onStart() {
				file.write(buffer.toByteArray(), 0, buffer.size());
				buffer.reset();
			}

			@Override
			public void onFileInfo(String url, long size, String type) {
				total[0] = size;
			}
		});
		second.download(server.fileUrl("app303.apk"), buffer, null);
		assertEquals(whole.length, total[0]);
		// First part plus second part must equal the file exactly, so the resume neither repeats
		// nor skips bytes.
		assertArrayEquals(whole, file.toByteArray());
	}

	@Test
	public void promoPopupLaunchesInstalledAppOrQueuesItsDownload() throws Exception {
		StartHost.launch();
		StartHost.runServices();
		// Waits until the check-update import has arrived from the server, because the promo
		// dialog is built from it.
		AccountHost.waitFor(() -> AppImport.getCurAppImportNoDefault(AppImport.IMPORT_TYPE_CHECK_UPDATE) != null);
		Activity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		a.findViewById(R.id.conduct_update).performClick();
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update instanceof AppPromoDialog);
		assertEquals("升级到完整版", ((TextView) update.findViewById(R.id.title)).getText().toString());
		// OK on the upgrade promo queues app303.apk as an app download.
		update.findViewById(R.id.dlg_ok).performClick();
		assertTrue(nextQueued().mLinkUrl.endsWith("/files/app303.apk"));
		Intent mv = new Intent(app, BaseFragmentActivity.class);
		mv.putExtra(BaseFragmentActivity.KEY_FRAGMENT_CLASS_NAME, com.iflytek.ui.fragment.ConductivityFragment.class.getName());
		Activity conduct = Robolectric.buildActivity(BaseFragmentActivity.class, mv).setup().get();
		((android.view.ViewGroup) conduct.findViewById(R.id.fragment_container)).getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppPromoDialog);
		// The conductivity page's first child opens its own promo dialog, not the update dialog
		// still held in "update".
		assertTrue(ShadowDialog.getLatestDialog() != update);

		AppImport installed = new AppImport();
		// The app's own package counts as installed, so OK launches it, and its label comes from
		// okbtn.
		installed.pgnm = app.getPackageName();
		installed.okbtn = "打开";
		AppPromoDialog d = new AppPromoDialog(a, installed, 1);
		d.show();
		assertEquals("打开", ((TextView) d.findViewById(R.id.dlg_ok)).getText().toString());
		d.findViewById(R.id.dlg_ok).performClick();
		Intent launched = nextActivity();
		assertEquals(app.getPackageName(), launched.getComponent().getPackageName());

		AppImport other = new AppImport();
		// This package is not installed, so OK queues a download of the promo's url.
		other.pgnm = "com.example.notinstalled";
		other.url = server.fileUrl("app501.apk");
		d = new AppPromoDialog(a, other, 2);
		d.show();
		d.findViewById(R.id.dlg_ok).performClick();
		assertEquals(other.url, nextQueued().mLinkUrl);
	}

	@Test
	public void sideMenuOpensAndEachEntryGoesWhereTheCodeSays() throws Exception {
		Activity a = launchWithSideMenu();
		com.iflytek.slidingmenu.SlidingMenu menu = (com.iflytek.slidingmenu.SlidingMenu) find(
				a.getWindow().getDecorView(), com.iflytek.slidingmenu.SlidingMenu.class);
		assertFalse(menu.isMenuShowing());
		a.findViewById(R.id.slid_menu_iv).performClick();
		assertTrue(menu.isMenuShowing());
		// The two arrays pair up by index, and each click must start the matching activity. The
		// order matters because nextActivity takes intents in start order.
		int[] entries = { R.id.mine_layout, R.id.setting_layout, R.id.feedback_layout, R.id.edit_music_layout, R.id.home_layout };
		Class<?>[] targets = { MineActivity.class, SetActivity.class, FeedbackActivity.class,
				com.iflytek.ui.create.LocalMusicEditActivity.class, HomeTabFragmentActivity.class };
		for (int i = 0; i < entries.length; i++) {
			a.findViewById(entries[i]).performClick();
			assertEquals(targets[i].getName(), nextActivity().getComponent().getClassName());
		}
		// After 400 ms of main-looper time the menu is expected to have closed following the last
		// entry.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void clearCacheEmptiesImageAndAudioCaches() throws Exception {
		Activity a = launchWithSideMenu();
		File audio = new File(PathManager.getInstance().getAudioCacheDir(), "ring.mp3");
		audio.getParentFile().mkdirs();
		new FileOutputStream(audio).close();
		// The image cache directory is the private mDir field of DiskCache, read by reflection;
		// renaming that field breaks this test.
		java.lang.reflect.Field dir = edu.mit.mobile.android.imagecache.DiskCache.class.getDeclaredField("mDir");
		dir.setAccessible(true);
		File image = new File((File) dir.get(MyApplication.getInstance().getImageCache()), "img");
		image.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(image);
		out.write(1);
		out.close();
		a.findViewById(R.id.clear_cache_layout).performClick();
		StartHost.settle(500);
		assertFalse(audio.exists());
		// Disk usage of the image cache must drop to 0 once the cached byte is gone.
		assertEquals(0, MyApplication.getInstance().getImageCache().getCacheDiskUsage());
		assertEquals(a.getString(R.string.clear_cache_complete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckSaysNoUpdateThenOffersAndDownloadsTheNewVersion() throws Exception {
		Activity a = launchWithSideMenu();
		a.findViewById(R.id.check_update_layout).performClick();
		StartHost.settle(1000);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		// With "latest" at 2.0 the same check now offers an update dialog, whose title ends in the
		// version.
		server.store.table("apps").put("latest", "2.0");
		a.findViewById(R.id.check_update_layout).performClick();
		StartHost.settle(1000);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof UpdateDialog);
		assertTrue(((TextView) offer.findViewById(R.id.title)).getText().toString().endsWith("2.0"));
		final int[] percent = new int[1];
		// Keeps the highest "progress" extra seen on the update-progress broadcast.
		app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				percent[0] = Math.max(percent[0], intent.getIntExtra("progress", 0));
			}
		}, new android.content.IntentFilter("com.iflytek.somusic.updatedownloadprogress"));
		offer.findViewById(R.id.dlg_ok).performClick();
		DownloadProgressDialog progress = (DownloadProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		StartHost.runServices();
		Intent install = waitForActivity(Intent.ACTION_VIEW);
		assertNotNull(install);
		// The update is saved as kuringapp.apk and must hold the bytes of the server's
		// ringclient.apk.
		assertArrayEquals(server.store.file("ringclient.apk"),
				java.nio.file.Files.readAllBytes(new File(PathManager.getInstance().ensureAppDir() + "kuringapp.apk").toPath()));
		StartHost.settle(200);
		// More than 50 only shows that progress got past half, and the progress dialog must be
		// closed by then.
		assertTrue(percent[0] > 50);
		assertFalse(progress.isShowing());

		// "latest" is still 2.0; with "force" also set, cancelling the offer finishes the
		// activity.
		server.store.table("apps").put("force", "1");
		a.findViewById(R.id.check_update_layout).performClick();
		StartHost.settle(1000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_cancel).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutPageShowsVersionQqAndDialsService() throws Exception {
		StartHost.launch();
		StartHost.runServices();
		// Waits for the server config whose local push part the about page shows.
		AccountHost.waitFor(() -> MyApplication.getInstance().getConfigsResult().mLocalPushConfig != null);
		Activity a = Robolectric.buildActivity(AboutContentActivity.class).setup().get();
		List<String> texts = StartHost.texts(a.getWindow().getDecorView());
		// Both configured QQ numbers appear as one text, joined by "、".
		assertTrue(texts.toString(), texts.contains("100000001、100000002"));
		assertTrue(texts.toString(), ((TextView) a.findViewById(R.id.current_version)).getText().toString().contains("1.0"));
		a.findViewById(R.id.service_info).performClick();
		Intent dial = nextActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertTrue(dial.getDataString().contains("4000000000"));
		a.findViewById(R.id.check_update).performClick();
		StartHost.settle(1000);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localReminderRaisesItsNotificationThatOpensTheApp() throws Exception {
		StartHost.launch();
		StartHost.runServices();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		final ShadowAlarmManager.ScheduledAlarm[] alarm = new ShadowAlarmManager.ScheduledAlarm[1];
		// Polls the scheduled alarms for one whose PendingIntent carries the action
		// start_local_notification; the last match wins.
		AccountHost.waitFor(() -> {
			for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
				if ("start_local_notification".equals(shadowOf(s.operation).getSavedIntent().getAction())) {
					alarm[0] = s;
				}
			}
			return alarm[0] != null;
		});
		// 86000 * 1000 ms is 86,000,000 ms, about 23.9 hours, so the reminder is set roughly a day
		// ahead.
		assertTrue(alarm[0].triggerAtTime - System.currentTimeMillis() > 86000 * 1000L);
		// Fires the alarm by hand instead of waiting for its time.
		alarm[0].operation.send();
		StartHost.settle(100);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder is posted with notification id 4.
		Notification n = shadowOf(nm).getNotification(4);
		assertNotNull(n);
		assertEquals("来听听今天的新铃声", n.tickerText.toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("type_local_push", tap.getStringExtra("from_type"));
		// The tap target forwards to the home tabs with local_push_pageid "1" and finishes itself.
		Activity start = Robolectric.buildActivity(NotificationStartClientActivity.class, tap).setup().get();
		Intent home = shadowOf(start).getNextStartedActivity();
		assertEquals(HomeTabFragmentActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1", home.getStringExtra("local_push_pageid"));
		assertTrue(start.isFinishing());
	}

	@Test
	public void loggedActionsAreUploadedToTheStatPlatform() throws Exception {
		Activity a = StartHost.launch().get();
		ActionLogger.getInstance().logAction("9", "清理缓存", "设置");
		android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
		// Two back presses are needed before the activity finishes, and the logged action is
		// expected to be uploaded after that.
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
		List<?> records = null;
		// Polls with a real sleep because the upload runs on another thread; the action logged
		// here is expected to be the last record.
		for (int i = 0; i < 100 && records == null; i++) {
			Thread.sleep(50);
			records = (List<?>) server.store.table("stats").get("records");
		}
		assertNotNull(records);
		JSONObject last = (JSONObject) records.get(records.size() - 1);
		assertEquals("清理缓存", last.getString("action"));
		assertEquals("设置", last.getString("loc"));
	}
}
