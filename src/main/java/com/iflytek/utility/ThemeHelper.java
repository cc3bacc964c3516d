/*
 * Keeps a static theme id in which 0 means none; apply sets it only when it is non-zero, and this
 * must happen before the activity inflates its views.
 */
package com.iflytek.utility;

import android.app.Activity;

/**
 * The theme the user picked, applied to each screen when it is created.
 */
public class ThemeHelper {

	private static int sThemeRes;

	public static boolean isAvailable() {
		return sThemeRes != 0;
	}

	public static void apply(Activity activity) {
		if (sThemeRes != 0) {
			activity.setTheme(sThemeRes);
		}
	}
}
