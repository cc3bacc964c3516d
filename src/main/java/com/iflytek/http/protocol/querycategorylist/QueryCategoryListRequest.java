/*
 * Stores the caller's page size together with the request name and type id, and has the base class
 * parse the reply into a QueryCategoryListResult; no further parameters are added.
 */
package com.iflytek.http.protocol.querycategorylist;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/**
 * Asks for one page of the categories of the category tab, each with its columns.
 */
public class QueryCategoryListRequest extends ProtocolRequest {

	public QueryCategoryListRequest(int pageSize) {
		mPageSize = pageSize;
		mRequestName = "q_categorylist";
		mRequestTypeId = 241;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryCategoryListResult();
	}
}
