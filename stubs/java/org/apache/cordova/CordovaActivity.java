// Stand-in for Apache Cordova's CordovaActivity (with the onWebProgressChanged / goWebBack hooks of the
// modified copy the app calls). init() makes appView and leaves placing appView.getView() to the
// subclass.
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

public class CordovaActivity extends Activity implements CordovaInterface {

	public static final String TAG = "CordovaActivity";

	protected CordovaWebViewImpl appView;
	protected CordovaPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences start empty; Cordova's activity fills them from the preference tags of
		// res/xml/config.xml, which this onCreate never reads.
		preferences = new CordovaPreferences();
	}

	protected void init() {
		appView = new CordovaWebViewImpl(this, preferences);
	}

	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	/** The plugins of this activity's page, callable by name as the page calls them (exec). */
	public PluginManager getPluginManager() {
		return appView.getPluginManager();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** Page events: "onPageStarted" and "onPageFinished" (data: url), "onReceivedError" (data: JSONObject). */
	public Object onMessage(String id, Object data) {
		return null;
	}

	protected void onWebProgressChanged(int newProgress) {
	}

	/** Back key while key-back-finish is off: the page's history, else close. */
	protected void goWebBack() {
		if (appView.canGoBack()) {
			appView.backHistory();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (appView == null) {
			super.onBackPressed();
		} else if (!appView.isKeyBackFinish()) {
			goWebBack();
		} else if (appView.canGoBack()) {
			appView.backHistory();
		} else {
			super.onBackPressed();
		}
	}
}
