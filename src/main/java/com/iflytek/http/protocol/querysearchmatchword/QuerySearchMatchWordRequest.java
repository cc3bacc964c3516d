/*
 * Builds the q_search_match request, carrying the typed text as keyword, and reads the suggestions
 * into a QuerySearchMatchWordResult.
 */
package com.iflytek.http.protocol.querysearchmatchword;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/**
 * Asks for the words that complete a partly typed search text.
 */
public class QuerySearchMatchWordRequest extends BaseRequest {

	/**
	 * Fixed at construction, so each newly typed text needs a new request object.
	 */
	private final String mKeyWord;

	public QuerySearchMatchWordRequest(String keyWord) {
		mRequestName = "q_search_match";
		mKeyWord = keyWord;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("keyword", mKeyWord);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QuerySearchMatchWordResult();
	}
}
