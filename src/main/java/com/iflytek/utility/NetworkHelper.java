/*
 * Reports the type of the active connection through ConnectivityManager.
 */
package com.iflytek.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The phone's connection. */
public class NetworkHelper {

	private final Context mContext;

	private NetworkHelper(Context context) {
		// Holds only the application context, so no Activity is kept alive.
		mContext = context.getApplicationContext();
	}

	public static NetworkHelper getInstance(Context context) {
		// Each call builds a new helper that keeps no state besides the context.
		return new NetworkHelper(context);
	}

	/** The ConnectivityManager type of the connection in use, or -1 without one. */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is still connecting or is disconnected also gives -1, not only a missing
		// one.
		return info == null || !info.isConnected() ? -1 : info.getType();
	}
}
