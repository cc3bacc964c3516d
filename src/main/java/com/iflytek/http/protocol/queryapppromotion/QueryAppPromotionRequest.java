/*
 * Sets the request name and type id that the protocol layer sends, and has the base class build a
 * QueryAppPromotionResult to parse the reply into; no extra parameters are added.
 */
package com.iflytek.http.protocol.queryapppromotion;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/**
 * One page of the discover page's promotions (250; a page after the first is sent as -250).
 */
public class QueryAppPromotionRequest extends ProtocolRequest {

	public QueryAppPromotionRequest() {
		mRequestName = "q_appprom";
		mRequestTypeId = 250;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryAppPromotionResult();
	}
}
