/*
 * Builds request 145 "enjoy_user": the target and the follow choice are fixed at construction,
 * while the acting user is set later with setUserId, which must come before getParams or userid is
 * read from a null field.
 */
package com.iflytek.http.protocol.setorcancelenjoyuser;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;

/** Follows ("1") or unfollows ("0") another user (145). */
public class SetOrCancelEnjoyUserRequest extends BaseRequest {

	private final String mTargetUserId;
	private final boolean mEnjoy;
	private String mUserId;

	public SetOrCancelEnjoyUserRequest(String targetUserId, boolean enjoy) {
		mTargetUserId = targetUserId;
		mEnjoy = enjoy;
		mRequestName = "enjoy_user";
		mRequestTypeId = 145;
	}

	public String getTargetUserId() {
		return mTargetUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		params.addParam("targetuserid", mTargetUserId);
		params.addParam("enjoy", mEnjoy ? "1" : "0");
		return params;
	}
}
