/*
 * Stores two strings in a private preferences file and reads them back as one JSON text. Writers
 * and the reader share nothing but that file, so a value written through either setter is seen by
 * the next getLoginInfo call from any context.
 */
package com.iflytek.control.gnpush;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

/**
 * Keeps the web-page login token of the account and its expiry, which the push pages and the
 * activity pages read back as a JSON login info.
 */
public class GnPushHelper {

	/**
	 * Name of the private preferences file holding both values; changing it loses the stored
	 * token.
	 */
	private static final String PREFS = "com.iflytek.gnpush.login";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setH5Token(Context context, String token) {
		// commit writes synchronously, so the token is on disk before this returns.
		prefs(context).edit().putString("h5token", token).commit();
	}

	public static void setExpireTime(Context context, String expireTime) {
		prefs(context).edit().putString("expiretime", expireTime).commit();
	}

	/** {"h5token": ..., "expiretime": ...} */
	public static String getLoginInfo(Context context) {
		JSONObject o = new JSONObject();
		// A key never written comes back as the default given here, so the JSON always carries
		// both keys.
		o.put("h5token", prefs(context).getString("h5token", ""));
		o.put("expiretime", prefs(context).getString("expiretime", ""));
		return o.toJSONString();
	}
}
