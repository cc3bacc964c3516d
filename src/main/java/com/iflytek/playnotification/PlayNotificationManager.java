/*
 * Keeps one app-wide ring marked as current and mirrors it in a single notification.
 * setCurrentItem stores the item and posts or cancels the notification; clearCurrentItem and
 * cancelAll remove it. Lists compare their rings with isCurrentItem, which matches on list type
 * and work id only.
 */
package com.iflytek.playnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.iflytek.ui.MyApplication;

import java.io.Serializable;

/**
 * The notification that shows the ring a list is playing (title and author). A list marks the
 * ring it plays as current; when it hands the ring to a second page, or leaves, it clears it.
 */
public class PlayNotificationManager {

	/**
	 * One fixed id, so each new notification replaces the previous one and cancel removes it.
	 */
	public static final int NOTIFICATION_ID = 1205;

	/** The ring a notification shows: the list it came from (type), its id, title, author and data. */
	public static class PlayNotificationItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String mType;
		public String mWorkId;
		public String mTitle;
		public String mAuthor;
		public Object mData;

		public PlayNotificationItem(String type, String workId, String title, String author, Object data) {
			mType = type;
			mWorkId = workId;
			mTitle = title;
			mAuthor = author;
			mData = data;
		}

		public boolean isSameItem(PlayNotificationItem other) {
			// Title, author and data are ignored in the comparison, and two null values count as
			// equal.
			return other != null && equal(mType, other.mType) && equal(mWorkId, other.mWorkId);
		}

		private static boolean equal(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	private static PlayNotificationManager sInstance;

	private PlayNotificationItem mCurrentItem;

	/**
	 * Created on the first call; synchronized so that two threads cannot create two instances.
	 */
	public static synchronized PlayNotificationManager getInstance() {
		if (sInstance == null) {
			sInstance = new PlayNotificationManager();
		}
		return sInstance;
	}

	public PlayNotificationItem getCurrentItem() {
		return mCurrentItem;
	}

	public boolean isCurrentItem(PlayNotificationItem item) {
		// False when nothing is current or the item passed in is null.
		return mCurrentItem != null && mCurrentItem.isSameItem(item);
	}

	/** Marks the ring now played and shows it in the notification. */
	public void setCurrentItem(PlayNotificationItem item) {
		mCurrentItem = item;
		// A null item behaves like clearCurrentItem.
		if (item == null) {
			cancelAll();
			return;
		}
		Context context = MyApplication.getInstance();
		// The app's own launch intent, so a tap opens the app's launch activity; without one, the
		// notification has no tap action.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Auto-cancel removes the notification when it is tapped, but mCurrentItem stays set.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(item.mTitle)
				.setContentText(item.mAuthor)
				.setOngoing(false)
				.setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
		}
		Notification notification = builder.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
				notification);
	}

	public void clearCurrentItem() {
		mCurrentItem = null;
		cancelAll();
	}

	public static void cancelAll() {
		Context context = MyApplication.getInstance();
		// Skips cancelling when the application instance is not available.
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		}
	}
}
