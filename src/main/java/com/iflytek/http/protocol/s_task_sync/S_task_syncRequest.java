/*
 * Carries a colour-ring order to the server as request 271: the constructor fixes the order
 * details, update may change the two flags, and setSmsInfo adds the SMS sender and code before
 * sending. getParams writes every field, the booleans as "1" or "0", and the reply is an
 * S_task_syncResult with no fields of its own. Because update changes the same object, one request
 * can be sent again with new flags without being rebuilt.
 */
package com.iflytek.http.protocol.s_task_sync;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Hands a colour-ring order done on the operator's side over to the server's task list (271). */
public class S_task_syncRequest extends BaseRequest {

	/**
	 * The only mutable flags; update rewrites both at once, so they hold the values of the last
	 * call.
	 */
	private boolean mIsFreeTest;
	private boolean mIsSecond;
	private final String mSessionId;
	private final String mTimestamp;
	private final String mCaller;
	private final String mRingType;
	private final String mOrderType;
	private final String mProductId;
	private final String mRingId;
	private final String mRingName;
	private final String mChannel;
	private final String mExtra;
	private final String mExtraSecond;
	private final String mExtraThird;
	private final String mExtraFourth;
	private String mFromNumber;
	private String mSubCode;

	public S_task_syncRequest(boolean isFreeTest, boolean isSecond, String sessionId, String timestamp,
			String caller, String ringType, String orderType, String productId, String ringId, String ringName,
			String channel, String extra, String extraSecond, String extraThird, String extraFourth) {
		mIsFreeTest = isFreeTest;
		mIsSecond = isSecond;
		mSessionId = sessionId;
		mTimestamp = timestamp;
		mCaller = caller;
		mRingType = ringType;
		mOrderType = orderType;
		mProductId = productId;
		mRingId = ringId;
		mRingName = ringName;
		mChannel = channel;
		mExtra = extra;
		mExtraSecond = extraSecond;
		mExtraThird = extraThird;
		mExtraFourth = extraFourth;
		mRequestName = "s_task_sync";
		mRequestTypeId = 271;
	}

	public void update(boolean isFreeTest, boolean isSecond) {
		mIsFreeTest = isFreeTest;
		mIsSecond = isSecond;
	}

	public void setSmsInfo(String fromNumber, String subCode) {
		mFromNumber = fromNumber;
		mSubCode = subCode;
	}

	/**
	 * Always the same string resource, whatever the order's fields are.
	 */
	public int getTipResId() {
		return R.string.setting_colorring;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		// Example: isFreeTest true and isSecond false send isfreetest=1 and issecond=0.
		params.addParam("isfreetest", mIsFreeTest ? "1" : "0");
		params.addParam("issecond", mIsSecond ? "1" : "0");
		params.addParam("sessionid", mSessionId);
		params.addParam("timestamp", mTimestamp);
		params.addParam("caller", mCaller);
		params.addParam("ringtype", mRingType);
		params.addParam("ordertype", mOrderType);
		params.addParam("productid", mProductId);
		params.addParam("ringid", mRingId);
		params.addParam("ringname", mRingName);
		params.addParam("channel", mChannel);
		params.addParam("extra", mExtra);
		params.addParam("extra2", mExtraSecond);
		params.addParam("extra3", mExtraThird);
		params.addParam("extra4", mExtraFourth);
		// These two are added even when setSmsInfo was never called, in which case the fields are
		// still null; setSmsInfo must come before getParams for them to carry values.
		params.addParam("fromnumber", mFromNumber);
		params.addParam("subcode", mSubCode);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new S_task_syncResult();
	}
}
