/*
 * Builds request 167 "update_download_status" from the query flag and user id, both fixed at
 * construction; the reply is parsed as an UpdateUserDownloadRingStatusResult.
 */
package com.iflytek.http.protocol.updateuserdownloadringstatus;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/**
 * Syncs the user's download status (167): with query true it only reads the counts, with false it
 * also records a download made since.
 */
public class UpdateUserDownloadRingStatusRequest extends BaseRequest {

	private final boolean mQuery;
	private final String mUserId;

	public UpdateUserDownloadRingStatusRequest(boolean query, String userId) {
		mQuery = query;
		mUserId = userId;
		mRequestName = "update_download_status";
		mRequestTypeId = 167;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		// query true sends "1" (read only) and false sends "0"; this flag is the only difference
		// between the two modes here.
		params.addParam("query", mQuery ? "1" : "0");
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new UpdateUserDownloadRingStatusResult();
	}
}
