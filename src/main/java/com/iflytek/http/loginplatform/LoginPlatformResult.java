package com.iflytek.http.loginplatform;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

/**
 * Adds the "token" field to the common reply fields; it is null when the reply has no token.
 */
public class LoginPlatformResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public String mPlatformToken;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mPlatformToken = json.getString("token");
	}
}
