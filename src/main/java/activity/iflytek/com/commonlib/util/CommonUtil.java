/*
 * Reads package metadata through the PackageManager. Both helpers return null instead of throwing
 * when the package cannot be found.
 */
package activity.iflytek.com.commonlib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version as the server and the about page show it.
 */
public class CommonUtil {

	public static String getVersionName(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package details, since only versionName is needed.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The client version sent in requests: the version name and code, e.g. "1.0.1". */
	public static String getClientVersion(Context context) {
		try {
			android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Joins the name and the code with a dot: versionName "2.3" with versionCode 45 gives
			// "2.3.45".
			return info.versionName + "." + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
