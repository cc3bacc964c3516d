/*
 * Setters fill the user id and new nickname before getParams adds them to the common parameters.
 * createResult makes the reply a ModifyUserInfoResult carrying the account the server returns.
 */
package com.iflytek.http.protocol.modifyuserinfo;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Changes the user's nickname (117); the reply holds the updated account. */
public class ModifyUserInfoRequest extends BaseRequest {

	private String mUserId;
	private String mNickName;

	public ModifyUserInfoRequest() {
		mRequestName = "modify_userinfo";
		mRequestTypeId = 117;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		params.addParam("nickname", mNickName);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new ModifyUserInfoResult();
	}
}
