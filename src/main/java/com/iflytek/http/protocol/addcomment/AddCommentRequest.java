/*
 * Builds add_comment: the constructor fixes its name and type id, and getParams adds the user id,
 * dymid, work id, work type and comment text to the parameters BaseRequest supplies.
 */
package com.iflytek.http.protocol.addcomment;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;

/** Adds a user's comment to a work (134). */
public class AddCommentRequest extends BaseRequest {

	private final String mUserId;
	private final String mDymId;
	private final String mWorkId;
	private final String mWorkType;
	private final String mContent;

	public AddCommentRequest(String userId, String dymId, String workId, String workType, String content) {
		mUserId = userId;
		mDymId = dymId;
		mWorkId = workId;
		mWorkType = workType;
		mContent = content;
		mRequestName = "add_comment";
		mRequestTypeId = 134;
	}

	@Override
	public ProtocolParams getParams() {
		// Starting from super.getParams keeps the parameters common to every request.
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		params.addParam("dymid", mDymId);
		params.addParam("workid", mWorkId);
		params.addParam("worktype", mWorkType);
		params.addParam("content", mContent);
		return params;
	}
}
