/*
 * Parses the common result fields, then builds an AccountInfo from the account object when the
 * reply has one; otherwise getAccountInfo returns null.
 */
package com.iflytek.http.protocol.modifyuserinfo;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.querydymlist.AccountInfo;

public class ModifyUserInfoResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private AccountInfo mAccountInfo;

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		if (json.containsKey("account")) {
			mAccountInfo = new AccountInfo(json.getJSONObject("account"));
		}
	}
}
