/*
 * Builds the rank-lists request (type 240, "q_ranktop"): getParams takes the base class's
 * parameters and adds the category set by setCategory, and createResult makes a RankTopResult to
 * parse the reply.
 */
package com.iflytek.http.protocol.rank;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/**
 * Asks for one page of the rank lists of a category.
 */
public class RankTopRequest extends ProtocolRequest {

	private String mCategory;

	public RankTopRequest() {
		mRequestName = "q_ranktop";
		mRequestTypeId = 240;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		// mCategory is still null here if setCategory was never called before getParams.
		params.addParam("category", mCategory);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new RankTopResult();
	}
}
