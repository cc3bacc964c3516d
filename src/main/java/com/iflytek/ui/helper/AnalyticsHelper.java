/*
 * Lazily created singleton on which start only sets the mStarted flag.
 */
package com.iflytek.ui.helper;

/**
 * Collects usage statistics and submits them. Started with the application unless night mode is on.
 */
public class AnalyticsHelper {

	private static AnalyticsHelper sInstance;

	private boolean mStarted;

	/**
	 * Synchronized so that concurrent first calls all get the same instance.
	 */
	public static synchronized AnalyticsHelper getInstance() {
		if (sInstance == null) {
			sInstance = new AnalyticsHelper();
		}
		return sInstance;
	}

	public static void start() {
		getInstance().mStarted = true;
	}

	/** A ring event of a list: ot the page's code, keyword the searched word, event the action. */
	public void logRingEvent(String ot, String id, String category, String keyword, String ringId, String ringName,
			String event) {
	}

	/** A user action on a page: its kind, zone, object and action codes, in the order the page gives them. */
	public void report(String... fields) {
	}

	public void submitStats() {
	}
}
