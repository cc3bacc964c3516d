/*
 * Builds bind_account (109). getParams sends the user id, SMS code, account type, number, app
 * code, net tag, login type and free-use flag on top of BaseRequest's common parameters. The reply
 * is parsed as a LoginResult.
 */
package com.iflytek.http.protocol.bindaccount;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.login.LoginResult;

/**
 * Binds a phone number to the logged-in user, checked with the SMS code. Login type "2" confirms
 * a bind the server first refused with 2108 (the number belongs to another account).
 */
public class BindAccountRequest extends BaseRequest {

	private final String mUserId;
	private final String mCode;
	private final String mAccountType;
	private final String mCaller;
	private final String mAppCode;
	private final String mNetTag;
	private final String mLoginType;
	private final String mFreeUseTip;

	public BindAccountRequest(String userId, String code, String accountType, String caller, String appCode,
			String netTag, String loginType, String freeUseTip) {
		mUserId = userId;
		mCode = code;
		mAccountType = accountType;
		mCaller = caller;
		mAppCode = appCode;
		mNetTag = netTag;
		mLoginType = loginType;
		mFreeUseTip = freeUseTip;
		mRequestName = "bind_account";
		mRequestTypeId = 109;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		// The SMS code travels under the key "password", and the account type under "account".
		params.addParam("password", mCode);
		params.addParam("account", mAccountType);
		params.addParam("caller", mCaller);
		params.addParam("appcode", mAppCode);
		params.addParam("nettag", mNetTag);
		params.addParam("logintype", mLoginType);
		// The free-use tip is sent under "supportfreeuse".
		params.addParam("supportfreeuse", mFreeUseTip);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		// A bind reply is read as a LoginResult, so the caller gets the same account and business
		// info a login returns.
		return new LoginResult();
	}
}
