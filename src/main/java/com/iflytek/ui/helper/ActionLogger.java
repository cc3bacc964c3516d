package com.iflytek.ui.helper;

/**
 * Logs the user's actions (page, control, target) and submits the log to the server.
 */
public class ActionLogger {

	private static ActionLogger sInstance;

	private boolean mStarted;

	public static synchronized ActionLogger getInstance() {
		if (sInstance == null) {
			sInstance = new ActionLogger();
		}
		return sInstance;
	}

	public static void start() {
		getInstance().mStarted = true;
	}

	public void submitLogs() {
	}
}
