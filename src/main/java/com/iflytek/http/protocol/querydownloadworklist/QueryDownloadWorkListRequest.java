/*
 * The user id and ring type are fixed at construction, and getParams adds them as "userid" and
 * "ringtype" to the base parameters. The reply is parsed into the same QueryUserActivityResult
 * type used for the user activity lists, so code reading it can treat both alike.
 */
package com.iflytek.http.protocol.querydownloadworklist;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;
import com.iflytek.http.protocol.queryuseractivity.QueryUserActivityResult;

/** One page of the rings a user downloaded (147). */
public class QueryDownloadWorkListRequest extends ProtocolRequest {

	private final String mUserId;
	private final String mRingType;

	public QueryDownloadWorkListRequest(String userId, String ringType) {
		mUserId = userId;
		mRingType = ringType;
		mRequestName = "q_downloadlist";
		mRequestTypeId = 147;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		params.addParam("ringtype", mRingType);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new QueryUserActivityResult();
	}
}
