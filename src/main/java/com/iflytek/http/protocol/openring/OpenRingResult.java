/*
 * After BaseResult's common fields, fastjson binds the business object onto a UserBusinessInfo. A
 * reply without it leaves getUserBussnessInfo null, so callers check before reading any status.
 */
package com.iflytek.http.protocol.openring;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;

/** The reply to 104: the number's business info after the opening. */
public class OpenRingResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private UserBusinessInfo mUserBussnessInfo;

	public UserBusinessInfo getUserBussnessInfo() {
		return mUserBussnessInfo;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		if (json.containsKey("business")) {
			mUserBussnessInfo = json.getObject("business", UserBusinessInfo.class);
		}
	}
}
