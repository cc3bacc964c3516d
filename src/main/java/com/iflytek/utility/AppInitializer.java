/*
 * A lazily created singleton that records, through start, that startup work has begun.
 */
package com.iflytek.utility;

/**
 * Work done once when the application starts, after the config is loaded.
 */
public class AppInitializer {

	private static AppInitializer sInstance;

	/**
	 * Set to true by start and never reset.
	 */
	private boolean mStarted;

	public static synchronized AppInitializer getInstance() {
		if (sInstance == null) {
			sInstance = new AppInitializer();
		}
		return sInstance;
	}

	public void start() {
		mStarted = true;
	}
}
