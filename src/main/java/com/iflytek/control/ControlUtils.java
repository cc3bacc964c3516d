/*
 * Keeps one title bar height in a static field; it reads 0 until setTitleBarHeight is first
 * called.
 */
package com.iflytek.control;

/**
 * Sizes of the app's shared controls, measured once on screen.
 */
public class ControlUtils {

	private static int sTitleBarHeight;

	public static void setTitleBarHeight(int height) {
		sTitleBarHeight = height;
	}

	public static int getTitleBarHeight() {
		return sTitleBarHeight;
	}
}
