/*
 * Reads the appcode string resource, returning null rather than failing when the context is null.
 */
package com.iflytek.utility;

import android.content.Context;

import com.iflytek.essentialring.R;

public class AppUtils {

	/**
	 * 获取appcode
	 */
	public static String getAppCode(Context context) {
		String appCode = null;
		if (context != null) {
			appCode = context.getString(R.string.appcode);
		}
		return appCode;
	}

}
