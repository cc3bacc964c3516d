/*
 * Removes a global layout listener through the view's current ViewTreeObserver; the method it
 * calls exists from API 16.
 */
package com.iflytek.utility;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View helpers.
 */
public class ViewUtils {

	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}
}
