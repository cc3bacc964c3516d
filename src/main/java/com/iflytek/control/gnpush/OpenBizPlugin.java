/*
 * Routes two page actions to the hosting activity and acknowledges each with an empty success. The
 * "loaded" action carries no data; the result action parses its argument into an OpenBizResult
 * first. Any other action, or a host that is not a BizCordovaActivity, gets an error listing the
 * supported functions and a false return.
 */
package com.iflytek.control.gnpush;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cordova.plugin.BasePlugin;
import com.iflytek.http.loginplatform.OpenBizResult;
import com.iflytek.ui.BizCordovaActivity;

import org.apache.cordova.CallbackContext;

/**
 * The operator page's calls into BizCordovaActivity: the page tells that it is loaded (the
 * activity then asks it to order) and reports the order's result.
 */
public class OpenBizPlugin extends BasePlugin {

	private static final String VERSION = "1.0.0";
	private static final String FUNC_onPageLoaded = "cdv_onPageLoaded";
	private static final String FUNC_onOpenBizResult = "cdv_onOpenBizResult";

	@Override
	public boolean execute(String action, String rawArgs, CallbackContext callbackContext) {
		// Both actions call methods of BizCordovaActivity, so any other host is refused before the
		// cast below.
		if (!(cordova.getActivity() instanceof BizCordovaActivity)) {
			callBackError(callbackContext, action);
			return false;
		}
		BizCordovaActivity activity = (BizCordovaActivity) cordova.getActivity();
		if (FUNC_onPageLoaded.equals(action)) {
			activity.onJsPageLoaded();
		} else if (FUNC_onOpenBizResult.equals(action)) {
			String args = rawArgs.trim();
			// Cordova may pass the arguments as a JSON array, so an array is unwrapped to its
			// first object; otherwise the text is read as an object.
			JSONObject json = args.startsWith("[") ? JSON.parseArray(args).getJSONObject(0) : JSON.parseObject(args);
			activity.onOpenBizResult(OpenBizResult.parse(json));
		} else {
			callBackError(callbackContext, action);
			return false;
		}
		// Success is reported only after the activity has handled the call.
		callbackContext.success("");
		return true;
	}

	@Override
	public String getFunctions() {
		// Comma-separated list that callBackError quotes back to the page.
		return FUNC_onPageLoaded + "," + FUNC_onOpenBizResult;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}
}
