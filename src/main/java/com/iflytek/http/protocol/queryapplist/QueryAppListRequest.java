/*
 * Extends ProtocolRequest, which supplies mPageIndex, and adds a cache key per page and
 * QueryAppListResult as the reply type.
 */
package com.iflytek.http.protocol.queryapplist;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/**
 * One page of the recommended apps (163; a page after the first is sent as -163).
 */
public class QueryAppListRequest extends ProtocolRequest {

	public QueryAppListRequest() {
		mRequestName = "q_applist";
		mRequestTypeId = 163;
	}

	/** The key the sender files this request under: the list and the page asked for. */
	public String getCacheKey() {
		// Page 2, for example, gives "q_applist_2", so each page is filed apart from the others.
		return mRequestName + "_" + mPageIndex;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryAppListResult();
	}
}
