// Stand-in for the phone maker's SDK entry the home screen calls (names as the app calls them). It
// reports that the maker's features are absent, so callers skip them.
package com.gionee.c;

import android.content.Context;

public class c {

	/** Whether the maker's SDK is present on this phone: never here. */
	public static boolean a() {
		return false;
	}

	/** Whether the SDK's feature is ready for this context: never here. */
	public static boolean a(Context context) {
		return false;
	}

	/** Starts the SDK's feature with a request code: nothing to start here. */
	public static void a(Context context, int requestCode) {
	}
}
