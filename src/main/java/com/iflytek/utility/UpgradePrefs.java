/*
 * Decides whether a package is installed by asking PackageManager for its info: found means
 * installed, and NameNotFoundException means not. A null name answers false without a lookup.
 */
package com.iflytek.utility;

import android.content.Context;
import android.content.pm.PackageManager;

/** What the device has installed, for the app promotions. */
public class UpgradePrefs {

	public static boolean isAppInstalled(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
