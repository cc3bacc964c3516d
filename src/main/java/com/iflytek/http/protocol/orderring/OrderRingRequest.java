/*
 * Carries the number, ring id, ring name and fee as given strings, which getParams adds to the
 * common parameters. The reply is parsed as a ShareResult from the setcolorringbyidv3 package, and
 * callers read the outcome of the order through that type.
 */
package com.iflytek.http.protocol.orderring;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResult;

/**
 * Orders a paid colour ring from the operator for a number (214); the operator refuses it when
 * the number has no colour-ring service, "7100" asking the user to call the operator.
 */
public class OrderRingRequest extends BaseRequest {

	private final String mCaller;
	private final String mRingId;
	private final String mRingName;
	private final String mFee;

	public OrderRingRequest(String caller, String ringId, String ringName, String fee) {
		mCaller = caller;
		mRingId = ringId;
		mRingName = ringName;
		mFee = fee;
		mRequestName = "order_ring";
		mRequestTypeId = 214;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("caller", mCaller);
		params.addParam("ringid", mRingId);
		params.addParam("ringname", mRingName);
		// The fee is sent exactly as given; no amount is computed or converted here.
		params.addParam("fee", mFee);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new ShareResult();
	}
}
