/*
 * Extends BaseRequest rather than the paged ProtocolRequest, sets only its name and type id, and
 * has the reply parsed into a QueryConfigsResult.
 */
package com.iflytek.http.protocol.queryconfigs;

import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Prefetched by the background service (245). */
public class QueryConfigsRequest extends BaseRequest {

	public QueryConfigsRequest() {
		mRequestName = "q_configs";
		mRequestTypeId = 245;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryConfigsResult();
	}
}
