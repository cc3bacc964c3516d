package com.iflytek.http;

import android.content.Context;

/**
 * Reports events of the app to the server in the background. Set up when the application starts,
 * released when the home screen goes away.
 */
public class EventReporter {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
	}

	public static void release() {
		sContext = null;
	}
}
