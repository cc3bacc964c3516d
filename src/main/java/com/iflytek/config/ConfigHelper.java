/*
 * Forwards playback events to the application object, which owns the counter.
 */
package com.iflytek.config;

import com.iflytek.ui.MyApplication;

/**
 * Keeps the counters the app's settings depend on.
 */
public class ConfigHelper {

	/** A ring started playing: the user's play count goes up by one. */
	public static void notifyPlayStarted() {
		// Needs the MyApplication instance to exist already.
		MyApplication.getInstance().incrementPlayCount();
	}
}
