/*
 * Two text-length measures: code points, and a width in which non-ASCII characters count double.
 */
package com.iflytek.utility;

/**
 * Text lengths as the input limits count them.
 */
public class StrLengthUtils {

	/** The number of characters. */
	public static int getCharLength(String s) {
		return s == null ? 0 : s.codePointCount(0, s.length());
	}

	/** Characters outside ASCII count 2, the others 1. */
	public static int getMixedLength(String s) {
		int n = 0;
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				// Counts UTF-16 units, so "ab中" gives 1+1+2 = 4.
				n += s.charAt(i) < 128 ? 1 : 2;
			}
		}
		return n;
	}
}
