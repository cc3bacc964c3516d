// Stand-in for the analytics SDK's FlowerCollector: records nothing.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
