package com.iflytek.utility;

import android.util.Patterns;

/**
 * Checks on strings: whether a link is a web address.
 */
public class HashUtils {

	public static boolean isValidWebUrl(String url) {
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}
}
