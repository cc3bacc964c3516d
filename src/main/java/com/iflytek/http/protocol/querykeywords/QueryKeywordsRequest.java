/*
 * Builds the q_keywords request (type 159) and reads its reply into a QueryKeywordsResult. A size
 * parameter is added on top of the inherited ones only after setSize was called.
 */
package com.iflytek.http.protocol.querykeywords;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/**
 * Asks for the hot search keywords (at most `size` of them).
 */
public class QueryKeywordsRequest extends BaseRequest {

	private String mSize;

	public QueryKeywordsRequest() {
		mRequestName = "q_keywords";
		mRequestTypeId = 159;
	}

	public void setSize(String size) {
		mSize = size;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		// With no size set, the parameter is left out entirely rather than sent empty.
		if (mSize != null) {
			params.addParam("size", mSize);
		}
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryKeywordsResult();
	}
}
