/*
 * Formats counts for display, and the String overload first parses its text with
 * NumberUtils.parseLong.
 */
package com.iflytek.ui.helper;

import com.iflytek.utility.NumberUtils;

/**
 * Shows a count briefly: below ten thousand as it is, above with one decimal and "万"
 * (12345 gives "1.2万").
 */
public class CountFormatter {

	public static String formatCount(long count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// %.1f rounds half up to one decimal, so 99999 shows as "10.0万".
		return String.format("%.1f万", count / 10000f);
	}

	public static String formatCount(String count) {
		return formatCount(NumberUtils.parseLong(count));
	}
}
