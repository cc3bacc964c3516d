/*
 * Builds q_recordexamples (type 150), always sending the start index, and reads the texts into a
 * QueryRecordExamplesResult.
 */
package com.iflytek.http.protocol.queryrecordexamples;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** The texts offered as examples on the record page (150), from index start. */
public class QueryRecordExamplesRequest extends BaseRequest {

	/**
	 * Defaults to 0, so a request whose setStart was never called asks from the first example.
	 */
	private int mStart;

	public QueryRecordExamplesRequest() {
		mRequestName = "q_recordexamples";
		mRequestTypeId = 150;
	}

	public void setStart(int start) {
		mStart = start;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("start", String.valueOf(mStart));
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryRecordExamplesResult();
	}
}
