package com.iflytek.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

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

	private static void send(Context context, String action, String url) {
		Intent intent = new Intent(context, KuRingManagerService.class);
		intent.setAction(action);
		if (url != null) {
			intent.putExtra(EXTRA_URL, url);
		}
		context.startService(intent);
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
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
