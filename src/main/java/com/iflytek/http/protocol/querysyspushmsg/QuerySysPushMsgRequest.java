/*
 * Builds q_syspushmsg (type 204) for the page named by pageId and pageIndex, which the constructor
 * stores in the inherited paging fields. The reply is a QuerySysPushMsgResult.
 */
package com.iflytek.http.protocol.querysyspushmsg;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/**
 * Asks for one page of the system's push messages (ring recommendations, app notices).
 */
public class QuerySysPushMsgRequest extends ProtocolRequest {

	public QuerySysPushMsgRequest(String pageId, int pageIndex) {
		mPageId = pageId;
		mPageIndex = pageIndex;
		mRequestName = "q_syspushmsg";
		mRequestTypeId = 204;
	}

	@Override
	protected BaseResult createResult() {
		return new QuerySysPushMsgResult();
	}
}
