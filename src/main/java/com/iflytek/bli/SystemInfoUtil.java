/*
 * Both getters ask ConnectivityManager for the active network on each call and return "" when
 * there is none. Wi-Fi is reported as "wifi" by both; only mobile networks give different answers.
 */
package com.iflytek.bli;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's current connection: the access point name and the network type ("wifi", "3G",
 * "2G"), as sent in the request envelope. Both are "" when there is no connection.
 */
public class SystemInfoUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as no connection.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static String getApn(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String extra = info.getExtraInfo();
		// For mobile networks, the APN name from getExtraInfo in lower case; null extra info gives
		// "".
		return extra == null ? "" : extra.toLowerCase();
	}

	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Subtype codes 3 and above report "3G", lower codes "2G".
		return info.getSubtype() >= 3 ? "3G" : "2G";
	}
}
