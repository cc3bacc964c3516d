/*
 * Turns dip and sp sizes into whole pixels by scaling and rounding.
 */
package com.iflytek.utility;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels.
 */
public class DensityUtil {

	public static int dipToPx(float dip, Context context) {
		return dipToPx(dip, context.getResources().getDisplayMetrics().density);
	}

	public static int dipToPx(float dip, float density) {
		// Adding 0.5 before the cast rounds positive values half up: 3 dip at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dip * density + 0.5f);
	}

	public static int spToPx(float sp, float scaledDensity) {
		return (int) (sp * scaledDensity + 0.5f);
	}
}
