/*
 * Builds the launch intent from the PackageManager, tags it with start_type and starts it as a new
 * task.
 */
package com.iflytek.control;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's launcher screen from outside an activity, with the page type it should show.
 */
public class ActivityStarter {

	public static void start(Context context, int type) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Without a launch intent there is nothing to open, so the call does nothing.
		if (intent == null) {
			return;
		}
		// Needed when the context is not an activity, such as a service or a receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("start_type", type);
		context.startActivity(intent);
	}
}
