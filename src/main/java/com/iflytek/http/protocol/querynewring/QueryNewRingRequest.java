/*
 * Sends the q_newring request (type 160) with no parameters of its own beyond those
 * ProtocolRequest adds. Its reply is read with the same QueryRingResListResult the category list
 * uses.
 */
package com.iflytek.http.protocol.querynewring;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListResult;

/**
 * Asks for one page of the newest rings (the featured tab's "new" tab).
 */
public class QueryNewRingRequest extends ProtocolRequest {

	public QueryNewRingRequest() {
		mRequestName = "q_newring";
		mRequestTypeId = 160;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryRingResListResult();
	}
}
