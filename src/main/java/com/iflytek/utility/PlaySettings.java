/*
 * One lazily created instance reads playback flags from its own SharedPreferences file.
 */
package com.iflytek.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's playback settings.
 */
public class PlaySettings {

	private static PlaySettings sInstance;

	private final SharedPreferences mPrefs;

	private PlaySettings(Context context) {
		mPrefs = context.getSharedPreferences("com.iflytek.playsettings", Context.MODE_PRIVATE);
	}

	/**
	 * The method is synchronized, so two threads never build two instances.
	 */
	public static synchronized PlaySettings getInstance(Context context) {
		if (sInstance == null) {
			// Uses the application context, so the singleton holds no Activity.
			sInstance = new PlaySettings(context.getApplicationContext());
		}
		return sInstance;
	}

	/** Whether to warn once when audio plays over mobile data; on by default. */
	public boolean isNoWifiTipEnabled() {
		return mPrefs.getBoolean("no_wifi_tip", true);
	}
}
