package com.iflytek.http.protocol.querylikelist;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;
import com.iflytek.http.protocol.queryuseractivity.QueryUserActivityResult;

/** One page of the rings a user liked (132). */
public class LikeListRequest extends ProtocolRequest {

	private final String mUserId;
	private final String mUserType;
	private final String mRingType;

	public LikeListRequest(String userId, String userType, String ringType) {
		mUserId = userId;
		mUserType = userType;
		mRingType = ringType;
		mRequestName = "q_likelist";
		mRequestTypeId = 132;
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
