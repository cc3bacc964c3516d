/*
 * Keeps one boolean per campaign id in the "free_tips" preferences file, and a campaign not yet
 * marked reads as not shown.
 */
package com.iflytek.ui.helper;

import android.content.Context;

/**
 * Remembers which free-trial campaigns' tips were shown, so each shows once.
 */
public class FreeTipStore {

	private static final String PREFS = "free_tips";

	public static boolean isShown(Context context, String actId) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(String.valueOf(actId), false);
	}

	public static void markShown(Context context, String actId) {
		// commit writes to disk before returning, rather than in the background.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(actId), true).commit();
	}
}
