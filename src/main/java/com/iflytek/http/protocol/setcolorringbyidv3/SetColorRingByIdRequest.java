/*
 * Builds request 216 "set_colorring" from caller, ring id and ring name, all fixed at
 * construction; the reply is parsed as a ShareResult, so a success can carry a share link, effect
 * time and free-trial tips.
 */
package com.iflytek.http.protocol.setcolorringbyidv3;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/**
 * Sets a free ring as the number's colour ring (216). A number without the service gets "7010"
 * back.
 */
public class SetColorRingByIdRequest extends BaseRequest {

	private final String mCaller;
	private final String mRingId;
	private final String mRingName;

	public SetColorRingByIdRequest(String caller, String ringId, String ringName) {
		mCaller = caller;
		mRingId = ringId;
		mRingName = ringName;
		mRequestName = "set_colorring";
		mRequestTypeId = 216;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("caller", mCaller);
		params.addParam("ringid", mRingId);
		params.addParam("ringname", mRingName);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new ShareResult();
	}
}
