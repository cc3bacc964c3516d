/*
 * A single hook that turns a URL, given a context, into the URL that is actually fetched.
 */
package com.iflytek.utility;

import android.content.Context;

/**
 * Rewrites a URL before it is fetched (the free-flow host).
 */
public interface UrlConverter {

	String convert(Context context, String url);
}
