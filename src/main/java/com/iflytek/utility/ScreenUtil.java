/*
 * Reads the display metrics of the context's resources afresh on each call: width and height in
 * pixels, and density as the scale factor over 160 dpi.
 */
package com.iflytek.utility;

import android.content.Context;

/**
 * The screen's size in pixels and its density.
 */
public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
