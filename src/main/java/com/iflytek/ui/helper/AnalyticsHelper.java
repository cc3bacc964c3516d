package com.iflytek.ui.helper;

/**
 * Collects usage statistics and submits them. Started with the application unless night mode is on.
 */
public class AnalyticsHelper {

	private static AnalyticsHelper sInstance;

	private boolean mStarted;

	public static synchronized AnalyticsHelper getInstance() {
		if (sInstance == null) {
			sInstance = new AnalyticsHelper();
		}
		return sInstance;
	}

	public static void start() {
		getInstance().mStarted = true;
	}

	public void submitStats() {
	}
}
