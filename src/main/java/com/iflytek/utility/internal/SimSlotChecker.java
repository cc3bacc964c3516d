/*
 * Two platform checks: whether TelephonyManager reports more than one SIM slot, and whether the
 * system predates KitKat.
 */
package com.iflytek.utility.internal;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 多卡检测
 */
public class SimSlotChecker {

	/** 手机是否有两个(或更多)SIM卡槽 */
	public static boolean isDualSim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getPhoneCount exists from API 23, so older systems always count as single-SIM; the SDK
		// test comes first, so the call is never made on them.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && tm != null && tm.getPhoneCount() > 1;
	}

	/** An old system (before 4.4), whose gallery and crop apps take the older intents. */
	public static boolean isLegacyDevice() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}
}
