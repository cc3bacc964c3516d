/*
 * Stateless wrapper around Android's Base64 with one fixed set of flags.
 */
package com.iflytek.bli;

import android.util.Base64;

/** Encodes bytes as one line of text (Base64, URL-safe, no line breaks) for SMS and request bodies. */
public class EncodeUtil {

	public static String encode(byte[] data) {
		// URL_SAFE uses - and _ in place of + and /; the trailing '=' padding stays because
		// NO_PADDING is not set.
		return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
	}
}
