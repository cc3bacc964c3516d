/*
 * Holds fixed identifiers plus three static fields that stay null until init runs, so callers that
 * read the URLs or the channel before init get null.
 */
package com.iflytek;

import android.content.Context;

import com.iflytek.essentialring.R;

/**
 * Process-wide constants. The server address is a setting: the string resource server_url,
 * overridden by the system property ring.server; init reads it when the application starts.
 */
public class AppConstants {

	public static final boolean DEBUG = false;

	public static final String APP_ID = "100WMC";

	public static final String APP_CODE = "100IME";

	public static final String INNER_APP_ID = "essentialring";

	public static final String DOWN_FROM = "official";

	public static final String LOGIN_SMS_TAG = "DL";

	public static String DEFAULT_BASE_URL;

	public static String channelId;

	public static String updateUrl;

	public static void init(Context context) {
		// The resource value is only the fallback: when the system property ring.server is set, it
		// wins.
		DEFAULT_BASE_URL = System.getProperty("ring.server", context.getString(R.string.server_url));
		channelId = context.getString(R.string.channel_id);
		// Updates come from the same server address as the other requests.
		updateUrl = DEFAULT_BASE_URL;
	}
}
