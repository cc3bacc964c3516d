/*
 * Reads three optional parts of a reply after BaseResult's common fields: account through
 * AccountInfo's JSON constructor, and business and freetips through fastjson binding. A part
 * missing from the reply leaves its getter returning null.
 */
package com.iflytek.http.protocol.login;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;

/** The reply to a login, a bind or a user-info query: the account, its business info and free-use tips. */
public class LoginResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private AccountInfo mAccountInfo;
	private UserBusinessInfo mUserBussnessInfo;
	private FreeTips mFreeTips;

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	public UserBusinessInfo getUserBussnessInfo() {
		return mUserBussnessInfo;
	}

	public FreeTips getFreeTips() {
		return mFreeTips;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		if (json.containsKey("account")) {
			mAccountInfo = new AccountInfo(json.getJSONObject("account"));
		}
		if (json.containsKey("business")) {
			// fastjson creates a fresh UserBusinessInfo and sets only the fields present, so
			// defaults such as mCanOpenDiyRing = "1" stay when the reply omits them.
			mUserBussnessInfo = json.getObject("business", UserBusinessInfo.class);
		}
		if (json.containsKey("freetips")) {
			mFreeTips = json.getObject("freetips", FreeTips.class);
		}
	}
}
