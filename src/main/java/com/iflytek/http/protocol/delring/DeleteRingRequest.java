/*
 * Builds del_ring: getParams adds the user id, work id and work type to the common parameters. The
 * reply uses BaseRequest's default result.
 */
package com.iflytek.http.protocol.delring;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;

/** Deletes one of the user's own works (140). */
public class DeleteRingRequest extends BaseRequest {

	private final String mWorkId;
	private final String mWorkType;
	private final String mUserId;

	public DeleteRingRequest(String workId, String workType, String userId) {
		mWorkId = workId;
		mWorkType = workType;
		mUserId = userId;
		mRequestName = "del_ring";
		mRequestTypeId = 140;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		// Parameters go out in user, work, type order, not in the constructor's argument order,
		// where workId comes first.
		params.addParam("userid", mUserId);
		params.addParam("workid", mWorkId);
		params.addParam("worktype", mWorkType);
		return params;
	}
}
