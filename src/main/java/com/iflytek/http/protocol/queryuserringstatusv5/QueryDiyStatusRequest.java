/*
 * Builds q_diystatus (type 234) and reads the states into a QueryUserRingStatusResultV5. The
 * caller and query type are fixed at construction and sent on every call.
 */
package com.iflytek.http.protocol.queryuserringstatusv5;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/**
 * Asks the operator's state of a number's services (234): the colour ring, the DIY ring and the
 * charge type. The query type "3" asks both.
 */
public class QueryDiyStatusRequest extends BaseRequest {

	private final String mCaller;
	private final String mQueryType;

	public QueryDiyStatusRequest(String caller, String queryType) {
		mCaller = caller;
		mQueryType = queryType;
		mRequestName = "q_diystatus";
		mRequestTypeId = 234;
	}

	/** The text of the wait dialog shown while the status is asked. */
	public int getTipResId() {
		// A string resource id from the app's R class, the same for every request.
		return R.string.querying_ring_status;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("caller", mCaller);
		params.addParam("querytype", mQueryType);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryUserRingStatusResultV5();
	}
}
