/*
 * Keeps one shared ConfigInfo and debug flag for the process, through a lazily made singleton.
 * init must run first with a Context: without it, setConfig still swaps the config in memory but
 * never saves it, and setDebugMode never writes to preferences.
 */
package com.iflytek.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;

/**
 * Holds the current ConfigInfo of the process. Until the saved config is loaded, an empty one
 * stands in, so callers never get null. The debug mode flag is set at login and kept.
 */
public class AppConfigManager {

	private static final String PREFS = "com.iflytek.ui.appconfig";

	private static AppConfigManager sInstance;

	private ConfigInfo mConfigInfo = new ConfigInfo();
	private Context mContext;
	private boolean mDebugMode;

	/**
	 * synchronized makes concurrent first calls share one instance.
	 */
	public static synchronized AppConfigManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppConfigManager();
		}
		return sInstance;
	}

	/** Set up when the application starts: an empty config stands in until the saved one is loaded. */
	public void init(Context context) {
		mContext = context;
		// Any config set before init is dropped here.
		mConfigInfo = new ConfigInfo();
		// The flag is read from private preferences and defaults to false when never written.
		mDebugMode = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("debug_mode", false);
	}

	public ConfigInfo getConfigInfo() {
		return mConfigInfo;
	}

	/** Makes the config current; with save, it is also written to the app's config file. */
	public void setConfig(ConfigInfo info, boolean save) {
		// A null config is ignored, so the previous config stays current.
		if (info == null) {
			return;
		}
		mConfigInfo = info;
		if (save && mContext != null) {
			ConfigInfo.save(mContext, info);
		}
	}

	public boolean isDebugMode() {
		return mDebugMode;
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
		// apply writes asynchronously; the in-memory flag changes right away either way.
		if (mContext != null) {
			SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
			editor.putBoolean("debug_mode", debugMode);
			editor.apply();
		}
	}
}
