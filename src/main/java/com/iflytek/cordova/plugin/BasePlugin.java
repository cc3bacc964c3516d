/*
 * Subclasses state their function list and version; the shared error callback quotes both to the
 * page.
 */
package com.iflytek.cordova.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;

/**
 * Base of the app's Cordova plugins: each names the functions it serves and its version.
 */
public abstract class BasePlugin extends CordovaPlugin {

	public abstract String getFunctions();

	public abstract String getVersion();

	/**
	 * Sends the unknown action together with the supported functions and version, so the caller
	 * sees what it can call.
	 */
	protected void callBackError(CallbackContext callbackContext, String action) {
		callbackContext.error("unsupported action " + action + ", functions: " + getFunctions() + ", version: "
				+ getVersion());
	}
}
