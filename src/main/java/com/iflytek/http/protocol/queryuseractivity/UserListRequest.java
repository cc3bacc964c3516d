/*
 * Shared base for the per-user list requests: subclasses pass their request name and type id up.
 * Every request sends userid, usertype and ringtype after the parameters ProtocolRequest adds, and
 * every reply is read as a QueryUserActivityResult.
 */
package com.iflytek.http.protocol.queryuseractivity;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/** One page of one of a user's ring lists (likes, works, shares, colour rings). */
public abstract class UserListRequest extends ProtocolRequest {

	private final String mUserId;
	private final String mUserType;
	private final String mRingType;

	/**
	 * The three list values are final, so one request object always asks for the same user and
	 * ring type.
	 */
	protected UserListRequest(String userId, String userType, String ringType, String requestName, int requestTypeId) {
		mUserId = userId;
		mUserType = userType;
		mRingType = ringType;
		mRequestName = requestName;
		mRequestTypeId = requestTypeId;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		params.addParam("usertype", mUserType);
		params.addParam("ringtype", mRingType);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryUserActivityResult();
	}
}
