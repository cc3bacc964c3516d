/*
 * Builds and reposts one status-bar notification for a single download, reusing one RemoteViews
 * layout that holds the app name, a progress bar and a remove button. The constructor fetches the
 * NotificationManager, stores its arguments and calls initViews, which builds the layout and a
 * queued-state Notification without posting it. Each state method (showStarted, showFailed,
 * showCompleted) creates a new Notification object but reattaches the same remoteViews, so text
 * and visibility changes carry over between states. updateProgress switches to the started state
 * on its first real call and then posts; every post and cancel goes through notificationId.
 * Tapping reaches KuRingManagerService, or a launch or retry intent when AppConfig's shuffle flag
 * is on.
 */
package com.iflytek.http.appdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.iflytek.config.AppConfig;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.ui.KuRingManagerService;

public class DownloadNotification {
	public Context context;

	public NotificationManager notificationManager;
	public Notification notification;

	public RemoteViews remoteViews;
	/**
	 * Key for notify and cancel, and the base for PendingIntent request codes: +1 for the launch
	 * intent, +2 for the remove button, the id itself for the retry intent.
	 */
	public int notificationId = 0;
	public int stateCode = 0;
	/**
	 * Holds the max argument of the last updateProgress call; showCompleted passes it back as both
	 * values to fill the bar.
	 */
	private int progress = 0;

	/**
	 * Holds the cur argument of the last updateProgress call; zero means the started state has not
	 * been built yet.
	 */
	private int progressMax = 0;

	/**
	 * Set only on the older-platform branch of setClickIntent.
	 */
	private Intent fallbackIntent = null;

	public String title;
	public int initialMax;
	public int slot;

	public String appId;
	private DownloadInfo info;

	/**
	 * @param title
	 *            text info;
	 * @param notificationId
	 *            notification id;
	 * */
	@SuppressWarnings("deprecation")
	public DownloadNotification(Context context, String title, int initialMax,
			int slot, int notificationId, String appId, DownloadInfo info) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		this.context = context;
		this.title = title;
		this.initialMax = initialMax;
		this.slot = slot;
		this.notificationId = notificationId;
		this.appId = appId;
		this.info = info;

		// Runs last because initViews and showQueued read context, title and notificationId, which
		// must already be assigned.
		initViews(title, initialMax);
	}

	/**
	 * Builds the queued notification but does not post it; the caller must call notifyNow.
	 */
	private void showQueued(int state) {

		CharSequence tickerText = title + "加入下载队列";
		long when = System.currentTimeMillis();

		notification = new Notification(R.drawable.icon_small, tickerText, when);
		// The ongoing flag keeps the entry from being swiped away while it is queued.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = remoteViews;
		Intent notificationIntent = new Intent(context,
				KuRingManagerService.class);
		// Tapping starts the service with no extras.
		PendingIntent contentIntent = PendingIntent.getService(context, 0,
				notificationIntent, 0x8000000);
		notification.contentIntent = contentIntent;
	}

	private void initViews(String title, int initialMax) {

		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.notification_item_layout);
		remoteViews.setTextViewText(R.id.appName, title);
		remoteViews.setProgressBar(R.id.appDownLoadProgress, initialMax, 0,
				false);
		remoteViews.setImageViewResource(R.id.removeDownLoadTask,
				R.drawable.btn_del_noti);

		this.showQueued(notificationId);
	}

	private void showStarted() {

		CharSequence tickerText = title + "开始下载";
		long when = System.currentTimeMillis();

		notification = new Notification(R.drawable.icon_small, tickerText, when);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = remoteViews;
		// With shuffle on, a tap opens the app's launcher activity instead of starting the
		// service.
		if (AppConfig.getInstance(context).isShuffleEnabled()) {
			setLaunchIntent();
		} else {
			Intent notificationIntent = new Intent(context,
					KuRingManagerService.class);
			PendingIntent contentIntent = PendingIntent.getService(context, 0,
					notificationIntent, 0x8000000);
			notification.contentIntent = contentIntent;
		}
	}

	/**
	 * Needs notification to be non-null; after construction both notification and remoteViews are
	 * set. The launch intent brings the app's main task to the front.
	 */
	public void setLaunchIntent() {
		if (remoteViews != null) {
			new Intent();
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(
							context.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code notificationId + 1 keeps this PendingIntent apart from the
			// remove-button one at notificationId + 2.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					notificationId + 1, intent, 0x8000000);
			notification.contentIntent = contentIntent;
		}
	}

	/**
	 * Example: DownloadTask calls updateProgress(100, 37); progressMax is 0 on that first call, so
	 * the started notification and the remove-button intent are built. The bar is then set to 37
	 * of 100 and progressMax becomes 37, so later calls skip the rebuild. A call with cur 0 leaves
	 * progressMax at 0, and the next call rebuilds again.
	 */
	public void updateProgress(int max, int cur) {
		if (progressMax == 0) {
			showStarted();
			setClickIntent(KuRingManagerService.class);
		}

		progress = max;
		progressMax = cur;

		remoteViews.setProgressBar(R.id.appDownLoadProgress, max, cur, false);
		// Reattached because showStarted may have just replaced the Notification object.
		notification.contentView = remoteViews;

		notifyNow();
	}

	/**
	 * Cancels the live entry first, then posts an auto-cancel notification so a tap dismisses it.
	 * The remove button is hidden. A tap either retries (shuffle on) or starts the service with
	 * rm_appid.
	 */
	public void showFailed(CharSequence text) {

		notificationManager.cancel(notificationId);

		CharSequence tickerText = text;
		long when = System.currentTimeMillis();

		notification = new Notification(R.drawable.icon_small, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		remoteViews.setViewVisibility(R.id.removeDownLoadTask,
				android.view.View.GONE);

		notification.contentView = remoteViews;

		if (AppConfig.getInstance(context).isShuffleEnabled()) {
			setRetryIntent();
		} else {
			Intent notificationIntent = new Intent(context,
					KuRingManagerService.class);
			notificationIntent.putExtra("rm_appid", appId);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the
			// new rm_appid extra is the one delivered.
			PendingIntent contentIntent = PendingIntent.getService(context, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			notification.contentIntent = contentIntent;
		}

		remoteViews.setTextViewText(R.id.appName, title + "下载失败");

		notifyNow();
	}

	/**
	 * On platforms above Honeycomb, the remove button gets its own PendingIntent carrying
	 * rm_appid. On older ones the button is hidden, and tapping the whole notification starts the
	 * service without the extra; that branch needs notification to be set.
	 */
	public void setClickIntent(Class<?> service) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			Intent intent = new Intent(context, service);
			intent.putExtra("rm_appid", appId);
			PendingIntent pendingIntent = PendingIntent.getService(context,
					notificationId + 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.removeDownLoadTask,
					pendingIntent);
		} else {
			remoteViews.setViewVisibility(R.id.removeDownLoadTask,
					android.view.View.GONE);
			fallbackIntent = new Intent(context, service);
			PendingIntent contentIntent = PendingIntent.getService(context,
					notificationId + 2, fallbackIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notification.contentIntent = contentIntent;
		}
	}

	/**
	 * Rebuilds an AppItem from info so the service can re-add the task through the
	 * add_downloadtask method. If info is null, the new failure notification keeps no content
	 * intent.
	 */
	public void setRetryIntent() {
		if (remoteViews != null && info != null) {
			Intent intent = new Intent(context, KuRingManagerService.class);
			intent.putExtra("method", "add_downloadtask");
			AppItem appItem = new AppItem();
			appItem.mAppId = info.appId;
			appItem.mAppName = info.name;
			appItem.mLinkUrl = info.url;
			intent.putExtra("add_appitem", appItem);
			PendingIntent contentIntent = PendingIntent.getService(context,
					notificationId, intent, 0x8000000);
			notification.contentIntent = contentIntent;
		}
	}

	/**
	 * Posts an ongoing entry with "complete" text, the remove button hidden, and the bar filled
	 * via updateProgress(progress, progress). If updateProgress was never called before, both
	 * values are 0, so showStarted runs and replaces this notification's ticker and flags.
	 */
	public void showCompleted(CharSequence text) {

		notificationManager.cancel(notificationId);

		CharSequence tickerText = text;
		long when = System.currentTimeMillis();

		notification = new Notification(R.drawable.icon_small, tickerText, when);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		remoteViews.setViewVisibility(R.id.removeDownLoadTask,
				android.view.View.GONE);
		notification.contentView = remoteViews;
		Intent notificationIntent = new Intent(context,
				KuRingManagerService.class);
		PendingIntent contentIntent = PendingIntent.getService(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = contentIntent;
		remoteViews.setTextViewText(R.id.appName, title + "下载完成");
		this.updateProgress(progress, progress);
	}

	public void notifyNow() {
		notificationManager.notify(notificationId, notification);
	}

	public void cancel() {
		notificationManager.cancel(notificationId);
	}

}
