/*
 * Static helpers wrap each request as an explicit intent to this service, and onStartCommand
 * routes it by action. Heartbeat and download actions are handled here; action-less intents add or
 * remove queued downloads; every other action goes to BusinessStatusQuery. onCreate builds the
 * shared workers and registers the tick receiver, and onDestroy unregisters it and releases the
 * status query. Each start returns START_NOT_STICKY, so a killed service is not restarted just to
 * wait for intents.
 */
package com.iflytek.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.iflytek.AppConstants;
import com.iflytek.essentialring.R;
import com.iflytek.http.appdownload.DownloadQueue;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.ui.helper.LocalPushScheduler;
import com.iflytek.ui.helper.PendingTaskManager;

/**
 * The app's background worker: account sync, the heartbeat, push registration and the update
 * download. Callers start it with one of the actions below through the static helpers.
 */
public class KuRingManagerService extends Service {

	static final String ACTION_SYNC_ACCOUNT = "com.iflytek.ui.kuring.sync_account";
	static final String ACTION_SUBMIT_PUSH_INFO = "com.iflytek.ui.kuring.submit_push_info";
	static final String ACTION_START_HEARTBEAT = "com.iflytek.ui.kuring.start_heartbeat";
	static final String ACTION_STOP_HEARTBEAT = "com.iflytek.ui.kuring.stop_heartbeat";
	static final String ACTION_START_UPDATE_DOWNLOAD = "com.iflytek.ui.kuring.start_update_download";
	static final String ACTION_STOP_UPDATE_DOWNLOAD = "com.iflytek.ui.kuring.stop_update_download";
	static final String EXTRA_URL = "url";
	static final String ACTION_HEARTBEAT = "com.iflytek.ui.kuring.heartbeat";
	/** The alarm of the colour-ring task polling (BusinessStatusQuery sets it). */
	static final String ACTION_QUERY_TASK_TICK = "query_business_status_task";
	/**
	 * 5 × 60 × 1000 = 300000 ms, which is five minutes between heartbeats.
	 */
	static final long HEARTBEAT_INTERVAL = 5 * 60 * 1000L;

	private BusinessStatusQuery mStatusQuery;
	private AlarmManager mAlarmManager;
	/**
	 * Kept so a later stop or restart can cancel the same alarm. It is null while no heartbeat is
	 * scheduled.
	 */
	private PendingIntent mHeartbeat;
	/** The APK downloads: apps of the lists and this app's own update ("kuringapp"). */
	private DownloadQueue mDownloadQueue;
	private LocalPushScheduler mLocalPush;

	/**
	 * Forwards each polling alarm broadcast to the status query. It only receives between onCreate
	 * and onDestroy.
	 */
	private final BroadcastReceiver mTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mStatusQuery.tickQuery();
		}
	};

	/**
	 * The url extra is added only when it is non-null, so action-only requests carry no extras.
	 */
	private static void send(Context context, String action, String url) {
		Intent intent = new Intent(context, KuRingManagerService.class);
		intent.setAction(action);
		if (url != null) {
			intent.putExtra(EXTRA_URL, url);
		}
		context.startService(intent);
	}

	/** Runs one of BusinessStatusQuery's actions ("query_user_info", "query_bli_status", ...). */
	public static void start(Context context, String action) {
		Intent intent = new Intent(context, KuRingManagerService.class);
		intent.setAction(action);
		// Login and bind are not separate actions. For example, start(ctx, "bind_force") sends
		// "query_user_info" with extra loginorbind = "bind_force", so the status query can tell
		// why it was asked.
		if ("login".equals(action) || "bind_force".equals(action)) {
			intent.setAction("query_user_info");
			intent.putExtra("loginorbind", action);
		}
		context.startService(intent);
	}

	/** After a login or bind: the heartbeat and the polling of the user's colour-ring tasks start. */
	public static void onLogin(Context context) {
		startHeartbeat(context);
		startQueryTaskStatus(context);
	}

	/** After a logout: the heartbeat, task polling and download-status sync stop. */
	public static void onLogout(Context context) {
		// The heartbeat stop is handled by this service, while the two cancel actions fall through
		// to BusinessStatusQuery.
		stopHeartbeat(context);
		start(context, "cancel_query_business_status");
		start(context, "cancel_user_download_status");
	}

	/** Runs again the downloads that failed. */
	public static void startPendingTasks() {
		// Each taken task runs on its own new thread, so the tasks run in parallel with no
		// ordering between them.
		for (Runnable task : PendingTaskManager.getInstance().takeAll()) {
			new Thread(task).start();
		}
	}

	public static void syncAccount(Context context) {
		send(context, ACTION_SYNC_ACCOUNT, null);
	}

	public static void submitPushInfo(Context context) {
		send(context, ACTION_SUBMIT_PUSH_INFO, null);
	}

	public static void startHeartbeat(Context context) {
		send(context, ACTION_START_HEARTBEAT, null);
	}

	public static void stopHeartbeat(Context context) {
		send(context, ACTION_STOP_HEARTBEAT, null);
	}

	public static void startUpdateDownload(Context context, String url) {
		send(context, ACTION_START_UPDATE_DOWNLOAD, url);
	}

	public static void stopUpdateDownload(Context context) {
		send(context, ACTION_STOP_UPDATE_DOWNLOAD, null);
	}

	/** Puts an app's APK into the download queue (the notification's retry sends the same). */
	public static void addAppDownloadTask(Context context, AppItem item) {
		Intent intent = new Intent(context, KuRingManagerService.class);
		// No action is set here. onStartCommand matches action-less intents by their "method"
		// extra.
		intent.putExtra("method", "add_downloadtask");
		intent.putExtra("add_appitem", item);
		context.startService(intent);
	}

	/** Polls the colour-ring tasks of the number until they end (start_query_business_status). */
	public static void startQueryTaskStatus(Context context) {
		send(context, "start_query_business_status", null);
	}

	/** An opening of the colour ring starts: the free-trial tips stay until it ends. */
	public static void notifyOpenRingtone(Context context) {
		send(context, "cancel_freediyring_activity", null);
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, KuRingManagerService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only: binding to it is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The status query, receivers and queues are built once per service instance and shared by
		// every later start.
		mStatusQuery = new BusinessStatusQuery(this, AppConstants.APP_ID, getString(R.string.app_name), mAlarmManager);
		registerReceiver(mTickReceiver, new IntentFilter(ACTION_QUERY_TASK_TICK));
		mDownloadQueue = new DownloadQueue(this);
		mLocalPush = new LocalPushScheduler(getApplicationContext());
		armLocalPush();
	}

	/** The daily reminder, armed from the saved configs at the start and again when fresh ones arrive. */
	void armLocalPush() {
		QueryConfigsResult configs = MyApplication.getInstance().getConfigsResult();
		// When the saved configs have no local push config, no reminder is scheduled.
		if (configs.mLocalPushConfig != null) {
			mLocalPush.scheduleAlarmSeconds(configs.mLocalPushConfig.interval);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering before release stops any late tick from reaching a released status query.
		unregisterReceiver(mTickReceiver);
		mStatusQuery.release();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent yields a null action, and since every action-less branch checks intent !=
		// null, such a start does nothing.
		String action = intent == null ? null : intent.getAction();
		// The repeating heartbeat alarm delivers ACTION_HEARTBEAT, so each tick runs the same
		// account sync as an explicit request.
		if (ACTION_SYNC_ACCOUNT.equals(action) || ACTION_HEARTBEAT.equals(action)) {
			syncAccount();
		} else if (ACTION_START_HEARTBEAT.equals(action)) {
			scheduleHeartbeat();
		} else if (ACTION_STOP_HEARTBEAT.equals(action)) {
			cancelHeartbeat();
		} else if (ACTION_START_UPDATE_DOWNLOAD.equals(action)) {
			mDownloadQueue.addSelfTask(intent.getStringExtra(EXTRA_URL));
		} else if (ACTION_STOP_UPDATE_DOWNLOAD.equals(action)) {
			mDownloadQueue.removeTask("kuringapp");
		} else if (action == null && intent != null && intent.hasExtra("rm_appid")) {
			mDownloadQueue.removeTask(intent.getStringExtra("rm_appid"));
		} else if (action == null && intent != null && "add_downloadtask".equals(intent.getStringExtra("method"))) {
			mDownloadQueue.addTask((AppItem) intent.getSerializableExtra("add_appitem"));
		} else if (action != null) {
			mStatusQuery.handleAction(intent, action);
		}
		return START_NOT_STICKY;
	}

	/** The logged-in user's ring status and download status are read again from the server. */
	private void syncAccount() {
		// When no one is logged in, both heartbeat ticks and explicit syncs do nothing.
		if (AppConfigManager.getInstance().getConfigInfo().isLogin()) {
			mStatusQuery.handleAction(new Intent(), "query_bli_status");
			mStatusQuery.handleAction(new Intent(), "query_user_download_status");
		}
	}

	private void scheduleHeartbeat() {
		// Cancelling first keeps repeated starts from leaving two alarms behind.
		cancelHeartbeat();
		Intent intent = new Intent(this, KuRingManagerService.class);
		intent.setAction(ACTION_HEARTBEAT);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and updates
		// its extras.
		mHeartbeat = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The RTC type does not wake the device. The first beat comes five minutes after
		// scheduling, and then one every five minutes.
		mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + HEARTBEAT_INTERVAL,
				HEARTBEAT_INTERVAL, mHeartbeat);
	}

	private void cancelHeartbeat() {
		if (mHeartbeat != null) {
			mAlarmManager.cancel(mHeartbeat);
			mHeartbeat = null;
		}
	}
}
