/*
 * Builds q_ranktopres (type 244), sending the rank list id fixed at construction as topid on every
 * call. The reply is a RankTopResResult.
 */
package com.iflytek.http.protocol.rank;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/**
 * Asks for one page of the rings of a rank list.
 */
public class QueryRankTopResRequest extends ProtocolRequest {

	private final String mTopId;

	public QueryRankTopResRequest(String topId) {
		mTopId = topId;
		mRequestName = "q_ranktopres";
		mRequestTypeId = 244;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("topid", mTopId);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new RankTopResResult();
	}
}
