/*
 * Turns a completed count and a total into a whole-number percentage string.
 */
package com.iflytek.ui.helper;

/**
 * Shows a download's progress as a percentage ("45%"); 0% while the size is unknown.
 */
public class ProgressFormatter {

	public static String formatProgress(int current, int total) {
		// Long arithmetic avoids int overflow for sizes above about 21 MB. The result truncates:
		// 999 of 1000 gives 99%.
		int percent = total <= 0 ? 0 : (int) (current * 100L / total);
		return percent + "%";
	}
}
