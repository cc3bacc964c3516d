/*
 * Names the q_imports request with type id 315 and has its reply parsed into a QueryImportResult.
 */
package com.iflytek.http.protocol.queryimports;

import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Prefetched by the background service (315). */
public class QueryImportsRequest extends BaseRequest {

	public QueryImportsRequest() {
		mRequestName = "q_imports";
		mRequestTypeId = 315;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryImportResult();
	}
}
