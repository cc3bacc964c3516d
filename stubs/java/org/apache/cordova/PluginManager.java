// Stand-in for Apache Cordova's PluginManager: plugins named in res/xml/config.xml
// (<feature name="X"><param name="android-package" value="class"/></feature>), made on first use and
// called by service name.
package org.apache.cordova;

import android.content.res.XmlResourceParser;
import android.util.Log;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {

	private final CordovaInterface cordova;
	private final CordovaWebViewImpl webView;
	private final Map<String, String> pluginClasses = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public PluginManager(CordovaInterface cordova, CordovaWebViewImpl webView) {
		this.cordova = cordova;
		this.webView = webView;
		loadConfig();
	}

	private void loadConfig() {
		int id = cordova.getActivity().getResources().getIdentifier("config", "xml",
				cordova.getActivity().getPackageName());
		if (id == 0) {
			return;
		}
		XmlResourceParser xml = cordova.getActivity().getResources().getXml(id);
		try {
			String service = null;
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("feature".equals(xml.getName())) {
					service = xml.getAttributeValue(null, "name");
				} else if (service != null && "param".equals(xml.getName())
						&& "android-package".equals(xml.getAttributeValue(null, "name"))) {
					// Only the android-package param is read; Cordova also honours an onload
					// param, making such a plugin at startup instead of on first use.
					pluginClasses.put(service, xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			Log.e(CordovaActivity.TAG, "Error parsing config.xml", e);
		} finally {
			xml.close();
		}
	}

	/** The plugin registered under the service name, made and initialised on first use; null if none. */
	public CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null && pluginClasses.containsKey(service)) {
			try {
				plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).newInstance();
			} catch (Exception e) {
				Log.e(CordovaActivity.TAG, "Error adding plugin " + service, e);
				return null;
			}
			plugin.initialize(cordova, webView);
			plugins.put(service, plugin);
		}
		return plugin;
	}

	/** Calls a plugin action as a page does; the answer goes to the page under callbackId. */
	public boolean exec(String service, String action, String callbackId, String rawArgs) {
		CallbackContext callbackContext = new CallbackContext(callbackId, webView);
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION, service));
			return false;
		}
		try {
			if (!plugin.execute(action, rawArgs, callbackContext)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION, action));
				return false;
			}
			return true;
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
			return false;
		}
	}
}
