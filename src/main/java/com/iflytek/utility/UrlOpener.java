/*
 * Sends an ACTION_VIEW intent for the URL. It does nothing for a blank URL and only prints the
 * stack trace when no app can open it.
 */
package com.iflytek.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web address in the phone's browser.
 */
public class UrlOpener {

	public static void openUrl(Context context, String url) {
		if (TextUtil.isBlank(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A start from a non-activity context, such as the application or a service, throws unless
		// FLAG_ACTIVITY_NEW_TASK is set.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
