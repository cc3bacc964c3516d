// Stand-in for Apache Cordova's PluginResult: the status and message a plugin call answers with.
package org.apache.cordova;

public class PluginResult {

	public enum Status {
		/**
		 * Cordova's Status begins with NO_RESULT and has more members, so ordinals differ: OK is 0
		 * here but 1 there, and sendPluginResult sends these ordinals to the page.
		 */
		OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final Status status;
	private final String message;

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
