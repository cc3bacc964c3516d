// Stand-in for the phone maker's SDK check on changing system settings (names as the app calls them).
// Without the maker's restriction, changing settings counts as allowed and there is nothing to ask.
package com.gionee.c;

import android.content.Context;

public class a_2 {

	/** Whether the app may change system settings (ringtones). */
	public static boolean b(Context context) {
		return true;
	}

	/** Asks the user to allow changing system settings: nothing to ask here. */
	public static void c(Context context) {
	}
}
