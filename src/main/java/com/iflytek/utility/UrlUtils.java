/*
 * Checks that a URL is http(s) with a host, and picks out its last path segment to spot APK
 * downloads.
 */
package com.iflytek.utility;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL checks.
 */
public class UrlUtils {

	/** True for an http(s) URL with a host. */
	public static boolean isValidUrl(String url) {
		if (url == null) {
			return false;
		}
		try {
			URL u = new URL(url);
			return ("http".equals(u.getProtocol()) || "https".equals(u.getProtocol())) && u.getHost().length() > 0;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/** True for a valid URL that points at an APK file (a download rather than a page). */
	public static boolean isDownloadUrl(String url) {
		return isValidUrl(url) && getNameFromUrl(url).toLowerCase(java.util.Locale.US).endsWith(".apk");
	}

	/** The last path segment of the URL, without its query. */
	public static String getNameFromUrl(String url) {
		if (url == null) {
			return null;
		}
		int q = url.indexOf('?');
		String path = q >= 0 ? url.substring(0, q) : url;
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
