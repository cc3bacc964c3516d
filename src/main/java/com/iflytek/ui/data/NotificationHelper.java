/*
 * Builds and posts system notifications that carry a ticker, a title, text and a pending intent,
 * with sound and auto-cancel. buildNotification uses Notification.Builder on Jelly Bean and later,
 * and fills Notification fields directly on older versions. The task-result and text variants post
 * a notification and then cancel it under the same id. showIntentNotification replaces whatever is
 * posted under the fixed id 4.
 */
package com.iflytek.ui.data;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusResult;
import com.iflytek.utility.DateUtil;

public class NotificationHelper {
	/**
	 * showTextNotification overwrites this with the last id it used; showTaskResult declares its
	 * own local id and leaves this field unchanged.
	 */
	public static int notifyId = 2;

	public static void cancelNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	public static void showTaskResult(Context context, QueryTaskStatusResult.TaskItem item) {
		if (item == null || item.mTaskDesc == null)
			return;

		int notifyId = item.getNotifyId();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The task's notify id also serves as the PendingIntent request code, so tasks with
		// different ids get separate intent slots; FLAG_UPDATE_CURRENT refreshes an existing one.
		PendingIntent pd = PendingIntent.getActivity(context, notifyId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = buildNotification(context, "√ " + item.mTaskDesc, "", "", pd);
		nm.notify(notifyId, n);

		// 清除通知
		nm.cancel(notifyId);
	}

	public static void showTextNotification(Context context, String text) {
		if (text != null && !"".equals(text.trim())) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pd = PendingIntent.getActivity(context, 2, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			Notification n = buildNotification(context, text, "", "", pd);
			// The notification id is generated on each call and stored in the shared field,
			// whereas the PendingIntent above always uses request code 2.
			notifyId = DateUtil.getCurrentTimeId();
			nm.notify(notifyId, n);
			nm.cancel(notifyId);
		}
	}

	public static void showIntentNotification(Context context, String tickerText, String title, String text, PendingIntent pd) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = buildNotification(context, tickerText, title, text, pd);
		// Cancelling id 4 first keeps at most one intent notification, and the new one is posted
		// again rather than updated in place.
		nm.cancel(4);
		nm.notify(4, n);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static Notification buildNotification(Context context, String ticker, String title, String text, PendingIntent pendingIntent) {
		Notification n = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			n = new Notification.Builder(context).setSmallIcon(R.drawable.icon_small).setTicker(ticker).setWhen(System.currentTimeMillis())
					.setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).build();
		} else {
			n = new Notification();
			n.icon = R.drawable.icon_small;
			n.tickerText = ticker;
			n.when = System.currentTimeMillis();
			n.setLatestEventInfo(context, title, text, pendingIntent);
		}

		// Both branches share these flags: the notification is removed when tapped and plays the
		// default sound.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;
		return n;
	}
}
