/*
 * Asks the system TelephonyManager, through the application context, whether the SIM is ready.
 */
package com.iflytek.ui.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.iflytek.ui.MyApplication;

/**
 * Whether the phone has a usable SIM card.
 */
public class SimCardHelper {

	private static SimCardHelper sInstance;

	public static synchronized SimCardHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SimCardHelper();
		}
		return sInstance;
	}

	public boolean isSimAvailable() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts. Absent, locked or unknown states, and a missing telephony
		// service, all give false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
