// Stand-in for Apache Cordova's CordovaWebViewImpl (with the setKeyBackFinish of the modified copy the
// app calls): a WebView that reports page events to its CordovaActivity and lets pages call plugins
// through the "_cordovaNative" bridge.
package org.apache.cordova;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CordovaWebViewImpl {

	private final WebView webView;
	private final PluginManager pluginManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean keyBackFinish = true;

	public CordovaWebViewImpl(final CordovaActivity activity, CordovaPreferences preferences) {
		webView = new WebView(activity);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		String appendUserAgent = preferences.getString("AppendUserAgent", null);
		if (appendUserAgent != null) {
			settings.setUserAgentString(settings.getUserAgentString() + " " + appendUserAgent);
		}
		webView.setBackgroundColor(preferences.getInteger("BackgroundColor", Color.WHITE));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Page events go straight to the activity here; Cordova's engine posts them
				// through PluginManager.postMessage, so each plugin's onMessage sees them before
				// the activity.
				activity.onMessage("onPageStarted", url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				activity.onMessage("onPageFinished", url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				JSONObject data = new JSONObject();
				try {
					data.put("errorCode", errorCode);
					data.put("description", description);
					data.put("url", failingUrl);
				} catch (JSONException e) {
					// keys and values are plain
				}
				activity.onMessage("onReceivedError", data);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				activity.onWebProgressChanged(newProgress);
			}
		});
		pluginManager = new PluginManager(activity, this);
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void exec(final String service, final String action, final String callbackId, final String args) {
				// The call is posted to the main thread, so plugins execute there. Cordova runs
				// execute on the bridge's own thread, and its exec also takes a bridge secret and
				// returns queued messages to the page.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						pluginManager.exec(service, action, callbackId, args);
					}
				});
			}
		}, "_cordovaNative");
	}

	public View getView() {
		return webView;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void backHistory() {
		webView.goBack();
	}

	/** With false, the back key is left to the page (CordovaActivity.goWebBack) instead of closing. */
	public void setKeyBackFinish(boolean keyBackFinish) {
		this.keyBackFinish = keyBackFinish;
	}

	public boolean isKeyBackFinish() {
		return keyBackFinish;
	}

	void sendPluginResult(PluginResult result, String callbackId) {
		final String js = "javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
				+ (result.getStatus() == PluginResult.Status.OK) + "," + result.getStatus().ordinal() + ",["
				+ JSONObject.quote(result.getMessage()) + "],false);";
		if (Looper.myLooper() == Looper.getMainLooper()) {
			webView.loadUrl(js);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(js);
				}
			});
		}
	}
}
