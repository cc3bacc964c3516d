/*
 * Builds del_download_work: getParams adds the user id and work id to the common parameters. No
 * createResult override, so the reply uses BaseRequest's default result.
 */
package com.iflytek.http.protocol.deletedownloadwork;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;

/** Removes a ring from the user's download list (149). */
public class DeleteDownloadWorkRequest extends BaseRequest {

	private final String mUserId;
	private final String mWorkId;

	public DeleteDownloadWorkRequest(String userId, String workId) {
		mUserId = userId;
		mWorkId = workId;
		mRequestName = "del_download_work";
		mRequestTypeId = 149;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		params.addParam("workid", mWorkId);
		return params;
	}
}
