package com.iflytek.http.protocol.queryshareworklist;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;
import com.iflytek.http.protocol.queryuseractivity.QueryUserActivityResult;

/** One page of the works a user shared (146). */
public class QueryShareWorkListRequest extends ProtocolRequest {

	private final String mUserId;
	private final String mUserType;
	private final String mRingType;

	public QueryShareWorkListRequest(String userId, String userType, String ringType) {
		mUserId = userId;
		mUserType = userType;
		mRingType = ringType;
		mRequestName = "q_sharelist";
		mRequestTypeId = 146;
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
