/*
 * The number, service type, business code and extra value are fixed at construction, and getParams
 * adds them to BaseRequest's common parameters. The reply is parsed as an OpenRingResult.
 */
package com.iflytek.http.protocol.openring;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/**
 * Opens the operator services for a number (104): type 1 the colour ring, 2 the DIY ring, 3 both.
 * The business code is "0001", or "0002" for the free-flow version.
 */
public class OpenRingRequest extends BaseRequest {

	private final String mCaller;
	private final int mType;
	private final String mBizCode;
	private final String mExtra;

	public OpenRingRequest(String caller, int type, String bizCode, String extra) {
		mCaller = caller;
		mType = type;
		mBizCode = bizCode;
		mExtra = extra;
		mRequestName = "open_ring";
		mRequestTypeId = 104;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("caller", mCaller);
		// The int type goes out as decimal text, so 3 becomes "3"; the constructor does not check
		// that it lies between 1 and 3.
		params.addParam("type", String.valueOf(mType));
		params.addParam("bizcode", mBizCode);
		params.addParam("extra", mExtra);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new OpenRingResult();
	}
}
