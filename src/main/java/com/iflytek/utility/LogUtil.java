/*
 * Writes tagged debug messages to the Android log.
 */
package com.iflytek.utility;

import android.util.Log;

import com.iflytek.AppConstants;

/**
 * Debug log, written only in debug builds.
 */
public class LogUtil {

	public static void log(String tag, String msg) {
		if (AppConstants.DEBUG) {
			// String.valueOf turns a null message into "null".
			Log.d(tag, String.valueOf(msg));
		}
	}
}
