/*
 * The column id is fixed at construction and getParams adds it as "columnid" to the base
 * parameters, so one request object always asks for the same column. The reply is parsed into a
 * QueryColumnResResult.
 */
package com.iflytek.http.protocol.querycolumnres;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/**
 * Asks for one page of the rings of a column.
 */
public class QueryColumnResRequest extends ProtocolRequest {

	private final String mColumnId;

	public QueryColumnResRequest(String columnId) {
		mColumnId = columnId;
		mRequestName = "q_columnres";
		mRequestTypeId = 243;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("columnid", mColumnId);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryColumnResResult();
	}
}
