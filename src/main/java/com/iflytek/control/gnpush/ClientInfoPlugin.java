/*
 * Answers one Cordova action by returning the device's and SDK's identity fields to the web page
 * as a JSON string. `execute` compares the action name with the single exposed function. A match
 * is answered through `success` with the JSON built by `buildClientInfoJson`. Any other action
 * goes to the `callBackError` helper and returns false.
 */
package com.iflytek.control.gnpush;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.bli.SdkInfo;
import com.iflytek.cordova.plugin.BasePlugin;
import com.iflytek.essentialring.R;
import com.iflytek.ui.MyApplication;

import org.apache.cordova.CallbackContext;

public class ClientInfoPlugin extends BasePlugin {
	
	private static final String VERSION = "1.0.2";
	/**
	 * This is the only action name `getFunctions` reports, so it is the only action this plugin
	 * answers.
	 */
	private static final String FUNC_getClientInfo = "cdv_getClientInfo";

	@Override
	public boolean execute(String action, String callbackId, CallbackContext callbackContext) {
		boolean result = true;
		if (FUNC_getClientInfo.equals(action))
		{
			callbackContext.success(buildClientInfoJson());
		}
		else
		{
			callBackError(callbackContext, action);
			result = false;
		}
		return result;
	}
	
	@Override
	public String getFunctions() {
		return FUNC_getClientInfo;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}
	/**
	 * Reads every field from the `SdkInfo` singleton on each call, so nothing is cached between
	 * requests. "ua" is the SDK user agent with the `h5_useragent` string resource appended, which
	 * needs the plugin's cordova activity to be available. "longitude" and "latitude" are always
	 * empty strings.
	 */
	private String buildClientInfoJson(){
		JSONObject json=new JSONObject();
		json.put("appid", SdkInfo.getInstance().getAppCode());
		json.put("uid", SdkInfo.getInstance().getUid());
		json.put("imsi", SdkInfo.getInstance().getImsi());
		json.put("imei", SdkInfo.getInstance().getImei());
		json.put("sid", SdkInfo.getInstance().getSid());
		json.put("apn", SdkInfo.getInstance().getApn());
		json.put("nettype", SdkInfo.getInstance().getNetType());
		json.put("protocolver", SdkInfo.getInstance().getProtocolVersion());
		json.put("osid", SdkInfo.getInstance().getOsId());
		json.put("ua", SdkInfo.getInstance().getUserAgent()+cordova.getActivity().getString(R.string.h5_useragent));
		json.put("version", SdkInfo.getInstance().getVersion());
		json.put("mac", MyApplication.getInstance().getDeviceKey());
		json.put("appcode", SdkInfo.getInstance().getAppKey());
		json.put("longitude", "");
		json.put("latitude", "");
		return json.toString();
	}
}
