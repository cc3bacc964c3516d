/*
 * Copies the activity's display metrics once into an ActivityHelper. Callers then read width,
 * height and density from plain fields that keep their values even if the screen later rotates.
 */
package com.iflytek.utility;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size and density, read from an activity.
 */
public class ScreenUtils {

	public static class ActivityHelper {
		public int width;
		public int height;
		public float density;
	}

	public static ActivityHelper createHelper(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		ActivityHelper helper = new ActivityHelper();
		helper.width = dm.widthPixels;
		helper.height = dm.heightPixels;
		helper.density = dm.density;
		return helper;
	}
}
