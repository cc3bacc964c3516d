/*
 * Wraps the private preferences file client_settings. Every getter reads the value stored at the
 * time of the call, so nothing is held in this object.
 */
package activity.iflytek.com.commonlib.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's client settings, kept across runs.
 */
public class ClientSettings {

	private final SharedPreferences mPrefs;

	private ClientSettings(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		mPrefs = context.getSharedPreferences("client_settings", Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new wrapper on each call, but wrappers for the same file name share one
	 * SharedPreferences object, so a change made through one is seen by the others.
	 */
	public static ClientSettings loadSettings(Context context) {
		return new ClientSettings(context);
	}

	/** Whether set rings are also posted to the user's weibo; off by default. */
	public boolean isPostWeiBoOpen() {
		return mPrefs.getBoolean("post_weibo", false);
	}
}
