// Stand-in for Apache Cordova's CordovaPreferences: named settings read when the web view is built.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {

	private final Map<String, String> prefs = new HashMap<String, String>();

	public void set(String name, String value) {
		prefs.put(name.toLowerCase(Locale.ENGLISH), value);
	}

	public void set(String name, int value) {
		set(name, Integer.toString(value));
	}

	public String getString(String name, String defaultValue) {
		String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
		return value != null ? value : defaultValue;
	}

	public int getInteger(String name, int defaultValue) {
		String value = getString(name, null);
		// Only decimal text parses here; Cordova's getInteger also decodes a "0x" hex value, on
		// which parseInt throws.
		return value != null ? Integer.parseInt(value) : defaultValue;
	}
}
