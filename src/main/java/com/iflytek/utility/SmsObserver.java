/*
 * Observer for whatever URI it is registered on. The Handler given here picks the thread onChange
 * runs on, and onChange defers entirely to ContentObserver.
 */
package com.iflytek.utility;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the SMS store while the quiet window is on.
 */
public class SmsObserver extends ContentObserver {

	private final Context mContext;

	public SmsObserver(Handler handler, Context context) {
		super(handler);
		mContext = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
	}
}
