/*
 * Built in two steps: the constructor fixes login (106) and the auto-login flag, and setters fill
 * the other values before getParams adds them to BaseRequest's common parameters. Any setter not
 * called leaves its value null when getParams runs.
 */
package com.iflytek.http.protocol.login;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/**
 * Logs in: the account type ("1" = phone number with an SMS code), the number as uid and the
 * code as password. The reply is a LoginResult.
 */
public class LoginRequest extends BaseRequest {

	/**
	 * Fixed at construction, unlike the other values, which the setters may change at any time
	 * before getParams.
	 */
	private final boolean mAutoLogin;
	private String mUid;
	private String mAccount;
	private String mSid;
	private String mAppCode;
	private String mFreeUseTip;
	private String mPassword;

	public LoginRequest(boolean autoLogin) {
		mAutoLogin = autoLogin;
		mRequestName = "login";
		mRequestTypeId = 106;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public void setAccount(String account) {
		mAccount = account;
	}

	public void setSid(String sid) {
		mSid = sid;
	}

	public void setAppCode(String appCode) {
		mAppCode = appCode;
	}

	public void setFreeUseTip(String freeUseTip) {
		mFreeUseTip = freeUseTip;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("account", mAccount);
		// The value from setUid is sent under "caller", not "uid".
		params.addParam("caller", mUid);
		params.addParam("password", mPassword);
		params.addParam("sid", mSid);
		params.addParam("appcode", mAppCode);
		// The auto-login flag goes out as "1" or "0".
		params.addParam("autologin", mAutoLogin ? "1" : "0");
		params.addParam("supportfreeuse", mFreeUseTip);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new LoginResult();
	}
}
