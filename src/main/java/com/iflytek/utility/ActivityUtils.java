/*
 * Wraps InputMethodManager calls that hide the keyboard for a view's window and show it for an
 * activity's focused view.
 */
package com.iflytek.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class ActivityUtils {

	/**
	 * Uses the view's window token, so the view must be attached for the hide to take effect.
	 */
	public static void hideSoftInput(View view) {
		((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Shows the keyboard for the view that has the focus in the activity. */
	public static void showSoftInput(Context context) {
		// Does nothing for a non-activity context or for an activity with no focused view.
		View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
		if (focus != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focus,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
