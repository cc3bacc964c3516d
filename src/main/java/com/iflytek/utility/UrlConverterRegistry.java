/*
 * Holds one process-wide converter in a static field. convert returns the URL unchanged until a
 * converter is registered, and each register replaces the one before.
 */
package com.iflytek.utility;

import android.content.Context;

/**
 * The converter that every URL fetched by the app goes through.
 */
public class UrlConverterRegistry {

	private static UrlConverter sConverter;

	public static void register(Context context, UrlConverter converter) {
		sConverter = converter;
	}

	public static String convert(Context context, String url) {
		return sConverter == null ? url : sConverter.convert(context, url);
	}
}
