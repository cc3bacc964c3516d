// Stand-in for the push SDK wrapper's PushHelper: no push service registers here; binding the account
// is remembered in preferences so it is not repeated.
package com.iflytek.push;

import android.content.Context;

public class PushHelper {

	private static final String PREFS = "push_helper";
	private static final String KEY_BOUND_USER = "bound_user_id";

	/** Whether the push service holds a registration: no push service exists here. */
	public static boolean isPushRegistered(Context context) {
		return false;
	}

	public static void bindAccount(Context context, String userId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_BOUND_USER, userId).apply();
	}

	public static boolean isAccountBound(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BOUND_USER, null) != null;
	}
}
