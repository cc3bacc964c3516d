/*
 * Reads the Wi-Fi MAC address and falls back to the Android id to build a device key.
 */
package com.iflytek.utility;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Device identity from the network side: the Wi-Fi MAC address and the device key built from it.
 */
public class NetworkUtil {

	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/** The MAC address without separators, or the Android id when there is none. */
	public static String getDeviceKey(Context context) {
		String mac = getMacAddress(context);
		// A MAC equal to this fixed value is treated like no MAC at all.
		if (mac != null && !"02:00:00:00:00:00".equals(mac)) {
			// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
			return mac.replace(":", "");
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
