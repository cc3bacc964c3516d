/*
 * Builds the q_colres request with type id 251. It adds the column type, the count and two 0/1
 * flags to the base parameters, and its reply is parsed as a QueryColResResult.
 */
package com.iflytek.control.gnactivity;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/**
 * Asks for a campaign column (251). Force refresh skips any cached reply on the server's side;
 * secure asks for https links.
 */
public class ColResRequest extends BaseRequest {

	private final String mColType;
	private final int mCount;
	private boolean mForceRefresh;
	private boolean mSecure;

	public ColResRequest(String colType, int count) {
		mColType = colType;
		mCount = count;
		mRequestName = "q_colres";
		mRequestTypeId = 251;
	}

	public void setForceRefresh(boolean forceRefresh) {
		mForceRefresh = forceRefresh;
	}

	public void setSecure(boolean secure) {
		mSecure = secure;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("coltype", mColType);
		params.addParam("count", String.valueOf(mCount));
		// Both flags default to false, so they are sent as "0" unless set before getParams runs.
		params.addParam("force", mForceRefresh ? "1" : "0");
		params.addParam("secure", mSecure ? "1" : "0");
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryColResResult();
	}
}
