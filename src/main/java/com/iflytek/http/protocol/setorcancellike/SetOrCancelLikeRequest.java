/*
 * Builds request 133 "setorcancellike" from four values fixed at construction (user, work id, type
 * and the like choice, the last sent as "1" or "0"); no createResult is overridden, so the base
 * class decides the reply type.
 */
package com.iflytek.http.protocol.setorcancellike;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;

/**
 * Likes (or stops liking) a ring or work for a user. The type names what is liked ("5" a ring).
 */
public class SetOrCancelLikeRequest extends BaseRequest {

	private final String mUserId;
	private final String mWorkId;
	private final String mType;
	private final boolean mLike;

	public SetOrCancelLikeRequest(String userId, String workId, String type, boolean like) {
		mUserId = userId;
		mWorkId = workId;
		mType = type;
		mLike = like;
		mRequestName = "setorcancellike";
		mRequestTypeId = 133;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		params.addParam("workid", mWorkId);
		params.addParam("type", mType);
		params.addParam("like", mLike ? "1" : "0");
		return params;
	}
}
