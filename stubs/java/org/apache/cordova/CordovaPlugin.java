// Stand-in for Apache Cordova's CordovaPlugin: a native service a page calls by name.
package org.apache.cordova;

import org.json.JSONException;

public class CordovaPlugin {

	public CordovaInterface cordova;
	public CordovaWebViewImpl webView;

	public void initialize(CordovaInterface cordova, CordovaWebViewImpl webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/** Runs an action; returns false for an action this plugin does not know. */
	public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
		// Cordova parses rawArgs into a JSONArray for an overload that plugins override; here
		// rawArgs is ignored and the answer is always false.
		return false;
	}
}
