/*
 * Builds q_userinfo (type 118) from values stored through the setters plus the caller taken from a
 * ConfigInfo. buildLoginParams must run before the body is built, since it is the only place
 * mCaller is set; it then returns buildContent.
 */
package com.iflytek.http.protocol.queryuserinfo;

import android.content.Context;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;

/**
 * Refreshes the account (118): the stored number and the app id, and for a forced bind the user
 * id with bind type "2"; after an up-link SMS the server knows the phone by it.
 */
public class QueryUserInfoRequest extends BaseRequest {

	private String mAppId;
	private String mSupportFreeUse;
	private String mUserId;
	private String mBindType;
	/**
	 * Null until buildLoginParams copies it from the config.
	 */
	private String mCaller;

	public QueryUserInfoRequest() {
		mRequestName = "q_userinfo";
		mRequestTypeId = 118;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public void setSupportFreeUse(String supportFreeUse) {
		mSupportFreeUse = supportFreeUse;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public void setBindType(String bindType) {
		mBindType = bindType;
	}

	/** Takes the number of the config the query is for and returns the request body. */
	public String buildLoginParams(Context context, ConfigInfo config) {
		mCaller = config.getCaller();
		return buildContent();
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("appid", mAppId);
		params.addParam("supportfreeuse", mSupportFreeUse);
		params.addParam("userid", mUserId);
		params.addParam("caller", mCaller);
		// bindtype is left out unless set, while appid, supportfreeuse, userid and caller are
		// added on every call, set or not.
		if (mBindType != null) {
			params.addParam("bindtype", mBindType);
		}
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryUserInfoResult();
	}
}
