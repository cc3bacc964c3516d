/*
 * Builds request 157 "take_freeuse" from caller, actid and freetype, all fixed at construction;
 * with no createResult override, the base class supplies the reply type.
 */
package com.iflytek.http.protocol.takefreeusediyring;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;

/** Takes the free trial of the DIY ring for a number (157); "2016"/"2017" mean it is gone. */
public class TakeFreeUseDiyRingRequest extends BaseRequest {

	private final String mCaller;
	private final String mActId;
	private final String mFreeType;

	public TakeFreeUseDiyRingRequest(String caller, String actId, String freeType) {
		mCaller = caller;
		mActId = actId;
		mFreeType = freeType;
		mRequestName = "take_freeuse";
		mRequestTypeId = 157;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("caller", mCaller);
		// actid and freetype carry the same names as the FreeTips fields mActId and mFreeType read
		// from the server.
		params.addParam("actid", mActId);
		params.addParam("freetype", mFreeType);
		return params;
	}
}
