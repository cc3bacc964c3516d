/*
 * Drives KuRingManagerService's background jobs under Robolectric against a RingServer shared by
 * the class. The first test launches the app and waits for the start-up prefetches to land in
 * CacheForEverHelper. It then logs a number in and sends the service one intent per job through
 * onStartCommand, waiting on the cache, config or broadcast that each job writes. Alarm-driven
 * jobs are checked through the shadow AlarmManager: alarm finds a scheduled alarm by its intent's
 * action, and fire runs it. The second test measures the retry timing for a user-info query that
 * never succeeds.
 */
package com.iflytek.ui;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONArray;
import com.iflytek.StartHost;
import com.iflytek.cache.AudioInfoCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.login.AccountHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import server.AccountHandlers;
import server.BizHandlers;
import server.RingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service's background jobs: the start's prefetches, user info after an up-link login, task polling by alarm, download status, heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class KuRingManagerServiceTest {

	/**
	 * Set once for the class in startServer; the tests use it to seed and read the server's tables
	 * and per-number state.
	 */
	private static RingServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountHost.server();
	}

	/**
	 * Scans the shadow's scheduled alarms and returns the first whose PendingIntent carries the
	 * action. It returns null when none is scheduled, so assertNull on it proves an alarm was
	 * cancelled.
	 */
	private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	/** Holds the last broadcast of the action that the app sends, once it is sent. */
	private static Intent[] received(String action) {
		// The one-element array lets the anonymous receiver write the intent while the caller
		// polls the same array. The slot stays null until the first matching broadcast, and each
		// later broadcast overwrites it.
		final Intent[] last = new Intent[1];
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				last[0] = intent;
			}
		}, new IntentFilter(action));
		return last;
	}

	/**
	 * Runs the alarm's operation at once rather than waiting for its trigger time.
	 */
	private static void fire(ShadowAlarmManager.ScheduledAlarm a) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).fireAlarm(a);
	}

	@Test
	public void userInfoTaskPollingDownloadStatusAndHeartbeat() throws Exception {
		// the app's start prefetches the configs, sound effects and record examples through the service
		StartHost.launch();
		KuRingManagerService service = StartHost.runServices();
		// The prefetches complete off the main thread, so both caches are awaited before their
		// sizes are counted.
		AccountHost.waitFor(() -> CacheForEverHelper.getCachedRevbs() != null && CacheForEverHelper.getRecordExamples() != null);
		assertEquals(2, CacheForEverHelper.getCachedRevbs().size());
		assertEquals(2, CacheForEverHelper.getRecordExamples().getSize());
		assertEquals(2, MyApplication.getInstance().getConfigsResult().mQQList.size());

		final String caller = "13900000011";
		// config carries the logged-in user's id, which the download-count check reads later.
		ConfigInfo config = AccountHost.login(server, caller);

		// user info refreshed five seconds after an SMS up-link login, then told to the app
		final Intent[] success = received("com.iflytek.ringdiyclient.login.success");
		// The receiver was registered before this start command, so a broadcast sent during the
		// job cannot be missed; each job gets its own start id.
		service.onStartCommand(new Intent("query_user_info").putExtra("loginorbind", "login"), 0, 1);
		AccountHost.waitFor(() -> success[0] != null);
		assertEquals("0000", success[0].getStringExtra("com.iflytek.ringdiyclient.login.returncode"));

		// the number's services (before the task polling, whose results ask for the services too)
		BizHandlers.state(server, caller).put("ring", "1");
		// The number's ring flag is set to "1" on the server first, and the wait reads it back
		// through getUserRingStatus2.
		service.onStartCommand(new Intent("query_bli_status"), 0, 6);
		AccountHost.waitFor(() -> "1".equals(AppConfigManager.getInstance().getConfigInfo().getUserRingStatus2()));

		// a colour-ring task is polled on each alarm until the stand-in says it is over
		AccountHandlers.addTask(server, caller, "t1", "2", "1", "彩铃开通中");
		// This start command only schedules the polling alarm; nothing is queried until fire runs
		// it.
		service.onStartCommand(new Intent("start_query_business_status"), 0, 2);
		fire(alarm("query_business_status_task"));
		AccountHost.waitFor(() -> AudioInfoCache.getTaskItem(caller) != null);
		// The first poll sees the task's status "2", so the cached task item reports the ring as
		// opening.
		assertTrue(AudioInfoCache.getTaskItem(caller).openingRing());
		((JSONArray) server.store.table("tasks").get(caller)).getJSONObject(0).put("status", "0");
		// After the server's task status is changed to "0", the next poll marks the item stopped
		// and leaves no polling alarm scheduled.
		fire(alarm("query_business_status_task"));
		AccountHost.waitFor(() -> AudioInfoCache.getTaskItem(caller).isStop());
		assertNull(alarm("query_business_status_task"));

		// the user's download count comes from the stand-in
		service.onStartCommand(new Intent("query_user_download_status"), 0, 3);
		// The server holds a download count of 2 for this user, and the job stores it under the
		// user id.
		AccountHost.waitFor(() -> CacheForEverHelper.loadPlayCount(config.getUserId()) == 2);

		// the heartbeat alarm comes with login and goes with logout
		service.onStartCommand(new Intent(KuRingManagerService.ACTION_START_HEARTBEAT), 0, 4);
		// Both heartbeat checks run with no wait, so the test expects the alarm to be set and
		// cleared within onStartCommand itself.
		assertNotNull(alarm(KuRingManagerService.ACTION_HEARTBEAT));
		service.onStartCommand(new Intent(KuRingManagerService.ACTION_STOP_HEARTBEAT), 0, 5);
		assertNull(alarm(KuRingManagerService.ACTION_HEARTBEAT));
	}

	@Test
	public void userInfoOfUnknownPhoneFailsAfterFiveTries() throws Exception {
		final Intent[] failed = received("com.iflytek.ringdiyclient.login.failed");
		// A bare service with no StartHost launch and no login, so every user-info attempt fails.
		KuRingManagerService service = Robolectric.buildService(KuRingManagerService.class).create().get();
		long start = System.currentTimeMillis();
		service.onStartCommand(new Intent("query_user_info").putExtra("loginorbind", "login"), 0, 1);
		// Polls for up to 30 s, idling the main looper between sleeps so the service's delayed
		// retries run, since the whole sequence needs at least 17 s of real time.
		long end = System.currentTimeMillis() + 30000;
		while (failed[0] == null && System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// After the final try, the failure broadcast carries return code "2102".
		assertEquals("2102", failed[0].getStringExtra("com.iflytek.ringdiyclient.login.returncode"));
		// 5 s before the first try, then 3 s before each of the four others
		assertTrue(System.currentTimeMillis() - start >= 17000);
	}
}
