/*
 * One lazily created instance, bound to the application context of the first caller, reads the
 * SIM's line number from TelephonyManager.
 */
package com.iflytek.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's own SIM details.
 */
public class PhoneInfoMgr {

	private static PhoneInfoMgr sInstance;

	private final Context mContext;

	private PhoneInfoMgr(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PhoneInfoMgr getInstance(Context context) {
		if (sInstance == null) {
			// Later calls ignore their context argument.
			sInstance = new PhoneInfoMgr(context);
		}
		return sInstance;
	}

	/** The SIM's phone number, or null when the phone does not tell it. */
	public String getPhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}
}
