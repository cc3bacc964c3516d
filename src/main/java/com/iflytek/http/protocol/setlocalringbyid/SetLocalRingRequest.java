/*
 * Builds request 135 "share_ring": user, work, work type, state, audio link and image, all fixed
 * at construction, are added to the base parameters, and the reply is parsed as a ShareResult for
 * its share link.
 */
package com.iflytek.http.protocol.setlocalringbyid;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResult;

/** Shares a work (state "3", 135): the reply (ShareResult) carries the share link. */
public class SetLocalRingRequest extends BaseRequest {

	private final String mUserId;
	private final String mWorkId;
	private final String mWorkType;
	/**
	 * The state is sent exactly as given; the value "3" named in the class comment is not checked
	 * here.
	 */
	private final String mState;
	private final String mAudioUrl;
	private final String mImage;

	public SetLocalRingRequest(String userId, String workId, String workType, String state, String audioUrl,
			String image) {
		mUserId = userId;
		mWorkId = workId;
		mWorkType = workType;
		mState = state;
		mAudioUrl = audioUrl;
		mImage = image;
		mRequestName = "share_ring";
		mRequestTypeId = 135;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		params.addParam("workid", mWorkId);
		params.addParam("worktype", mWorkType);
		params.addParam("state", mState);
		params.addParam("audiourl", mAudioUrl);
		// Image and audio link go out even when null, since getParams makes no checks.
		params.addParam("image", mImage);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new ShareResult();
	}
}
