/*
 * Provides two small string checks: web URL matching and a hex hash.
 */
package com.iflytek.utility;

import android.util.Patterns;

/**
 * Checks on strings: whether a link is a web address.
 */
public class HashUtils {

	public static boolean isValidWebUrl(String url) {
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}

	/** A short, stable hash of a text, for file names. */
	public static String hash(String text) {
		// Gives the hex of String.hashCode, up to eight digits; null gives "0".
		return text == null ? "0" : Integer.toHexString(text.hashCode());
	}
}
