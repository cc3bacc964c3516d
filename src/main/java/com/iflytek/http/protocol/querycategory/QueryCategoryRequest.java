/*
 * The caller sets the group id with setCategoryId before the request is sent, and getParams adds
 * it as "categoryid" to the base parameters. The reply is parsed into a QueryCategoryResult.
 */
package com.iflytek.http.protocol.querycategory;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/**
 * Asks for the categories of one category group (the featured tab's tabs).
 */
public class QueryCategoryRequest extends ProtocolRequest {

	private String mCategoryId;

	public QueryCategoryRequest() {
		mRequestName = "q_category";
		mRequestTypeId = 115;
	}

	public void setCategoryId(String categoryId) {
		mCategoryId = categoryId;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("categoryid", mCategoryId);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryCategoryResult();
	}
}
