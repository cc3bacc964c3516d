/*
 * Builds the "update_appdowntimes" request by adding the app id to the base parameters; the reply
 * type comes from the base class.
 */
package com.iflytek.http.protocol.updateAppDownloadTimes;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;

/**
 * Tells the server an app of the list was downloaded once more.
 */
public class DownloadTimesRequest extends BaseRequest {

	private final String mAppId;

	public DownloadTimesRequest(String appId) {
		mAppId = appId;
		mRequestName = "update_appdowntimes";
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("appid", mAppId);
		return params;
	}
}
