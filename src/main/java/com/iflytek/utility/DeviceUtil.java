/*
 * Classifies the phone by its SIM operator code and by whether the current APN name ends in "wap".
 * Each of the three code groups is split into a wap check and a non-wap check, so for a known code
 * exactly one check in each pair is true.
 */
package com.iflytek.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.iflytek.bli.SystemInfoUtil;

/**
 * The phone's operator (from the SIM's MCC+MNC) and connection.
 */
public class DeviceUtil {

	/** The SIM operator code (MCC+MNC, e.g. "46000"), or null without a SIM. */
	public static String getOperatorCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = tm == null ? null : tm.getSimOperator();
		// An empty code is treated like a missing SIM.
		return code == null || code.length() == 0 ? null : code;
	}

	/** Whether the code is one of the three operators the app knows. */
	public static boolean isValidOperator(String code) {
		// Looks only at the code and never at the APN.
		return isMobile(code) || isUnicom(code) || isTelecom(code);
	}

	private static boolean isMobile(String code) {
		return "46000".equals(code) || "46002".equals(code) || "46007".equals(code);
	}

	private static boolean isUnicom(String code) {
		return "46001".equals(code) || "46006".equals(code);
	}

	private static boolean isTelecom(String code) {
		return "46003".equals(code) || "46005".equals(code) || "46011".equals(code);
	}

	private static boolean isWap() {
		// Reads the APN through the application instance, so no Context argument is needed; a null
		// APN counts as not wap.
		String apn = SystemInfoUtil.getApn(com.iflytek.ui.MyApplication.getInstance());
		return apn != null && apn.endsWith("wap");
	}

	/**
	 * Unknown or null codes make both checks of every pair false.
	 */
	public static boolean isChinaMobile(String code) {
		return isMobile(code) && !isWap();
	}

	public static boolean isChinaMobileWap(String code) {
		return isMobile(code) && isWap();
	}

	public static boolean isChinaUnicom(String code) {
		return isUnicom(code) && !isWap();
	}

	public static boolean isChinaUnicomWap(String code) {
		return isUnicom(code) && isWap();
	}

	public static boolean isChinaTelecom(String code) {
		return isTelecom(code) && !isWap();
	}

	public static boolean isChinaTelecomWap(String code) {
		return isTelecom(code) && isWap();
	}

	public static String getNetworkType(Context context) {
		return SystemInfoUtil.getNetworkType(context);
	}
}
