/*
 * Builds q_taskstatus (type 156) with the caller number given at construction and reads the reply
 * into a QueryTaskStatusResult.
 */
package com.iflytek.http.protocol.querytaskstatus;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Polls the colour-ring tasks (openings, settings) submitted for a phone number (156). */
public class QueryTaskStatusRequest extends BaseRequest {

	private final String mCaller;

	public QueryTaskStatusRequest(String caller) {
		mCaller = caller;
		mRequestName = "q_taskstatus";
		mRequestTypeId = 156;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		// The caller is final and sent on every call, so repeated polls with one object always ask
		// about the same number.
		params.addParam("caller", mCaller);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryTaskStatusResult();
	}
}
