/*
 * Request 249 ("q_revbs") sends only the base parameters; its reply is parsed into a
 * QueryRevbsResult listing the offered effects.
 */
package com.iflytek.http.protocol.revbs;

import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Prefetched by the background service (249). */
public class QueryRevbsRequest extends BaseRequest {

	public QueryRevbsRequest() {
		mRequestName = "q_revbs";
		mRequestTypeId = 249;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryRevbsResult();
	}
}
