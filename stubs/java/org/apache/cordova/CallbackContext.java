// Stand-in for Apache Cordova's CallbackContext: sends one result of a plugin call back to the page.
package org.apache.cordova;

import android.util.Log;

public class CallbackContext {

	private final String callbackId;
	private final CordovaWebViewImpl webView;
	private PluginResult result;

	public CallbackContext(String callbackId, CordovaWebViewImpl webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public boolean isFinished() {
		return result != null;
	}

	/** The result sent, or null while none is. */
	public PluginResult getResult() {
		return result;
	}

	public void sendPluginResult(PluginResult pluginResult) {
		if (result != null) {
			Log.w(CordovaActivity.TAG, "Attempted to send a second callback for ID: " + callbackId);
			return;
		}
		// Any first result finishes the context here; Cordova's CallbackContext stays open after a
		// result with keepCallback set, which this PluginResult cannot carry.
		result = pluginResult;
		if (webView != null) {
			webView.sendPluginResult(pluginResult, callbackId);
		}
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
