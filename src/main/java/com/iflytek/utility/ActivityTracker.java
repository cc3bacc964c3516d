/*
 * Keeps a static reference to the most recently resumed activity and forwards page start and end
 * events to FlowerCollector.
 */
package com.iflytek.utility;

import android.app.Activity;

import com.iflytek.sunflower.FlowerCollector;

/**
 * Knows which of the app's screens is in front, if any: screens report when they resume and pause.
 */
public class ActivityTracker {

	private static Activity sResumed;

	public static void onActivityResume(Activity activity) {
		sResumed = activity;
	}

	public static void onActivityPause(Activity activity) {
		// The identity check stops a pause from any screen other than the recorded one from
		// clearing the record.
		if (sResumed == activity) {
			sResumed = null;
		}
	}

	/** Whether one of the app's screens is in front. */
	public static boolean isForeground() {
		return sResumed != null;
	}

	/** A page inside a screen (a fragment) is shown. */
	public static void onPageStart(Activity activity, String page) {
		// The activity parameter is not used by either page method.
		FlowerCollector.onPageStart(page);
	}

	public static void onPageEnd(Activity activity, String page) {
		FlowerCollector.onPageEnd(page);
	}
}
