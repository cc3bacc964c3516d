/*
 * The number to look up is fixed at construction, and getParams adds it as "caller" to the base
 * parameters. The reply is parsed into a DefColorRingResult, whose ring stays null when the reply
 * carries none.
 */
package com.iflytek.http.protocol.querycurcolorring;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Asks the colour ring a number has now (221); "200001" means none. */
public class QueryCurColorRingRequest extends BaseRequest {

	private final String mCaller;

	public QueryCurColorRingRequest(String caller) {
		mCaller = caller;
		mRequestName = "q_curcolorring";
		mRequestTypeId = 221;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("caller", mCaller);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new DefColorRingResult();
	}
}
