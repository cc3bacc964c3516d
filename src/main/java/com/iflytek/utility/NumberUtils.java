/*
 * Wraps the JDK parsers, trimming the text first and turning any exception, including one from a
 * null text, into the fallback value.
 */
package com.iflytek.utility;

/**
 * Number parsing that never throws: text that is not a number gives the default (0 unless given).
 */
public class NumberUtils {

	public static int parseInt(String text) {
		return parseInt(text, 0);
	}

	public static int parseInt(String text, int def) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A whole number as a Long, else a Double ("12" gives 12, "1.5" gives 1.5); 0 when not a number. */
	public static Number parseNumber(String text) {
		try {
			double d = Double.parseDouble(text.trim());
			// Infinity equals its own rint, so the explicit check keeps it out of the long branch
			// and returns it as a Double.
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return Long.valueOf((long) d);
			}
			// The text "NaN" parses, fails the equality test and ends up here as a Double NaN.
			return Double.valueOf(d);
		} catch (Exception e) {
			return Long.valueOf(0);
		}
	}
}
