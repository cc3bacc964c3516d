/*
 * Builds request 162 "submit_crtask" from seven values fixed at construction and sends them with
 * the base parameters; the reply becomes a SubmitColorringTaskResult, whose task id and polling
 * numbers the caller uses to follow the task.
 */
package com.iflytek.http.protocol.submitcolorringtask;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/**
 * Submits a colour-ring task for a number (162): open the service of the given type (1 colour
 * ring, 2 DIY, 3 both) and, when the task is done, set the named ring.
 */
public class SubmitColorringTaskRequest extends BaseRequest {

	private final int mType;
	private final String mCaller;
	private final String mRingId;
	private final String mRingName;
	private final String mExtra;
	private final boolean mAutoOpen;
	private final String mBizCode;

	public SubmitColorringTaskRequest(int type, String caller, String ringId, String ringName, String extra,
			boolean autoOpen, String bizCode) {
		mType = type;
		mCaller = caller;
		mRingId = ringId;
		mRingName = ringName;
		mExtra = extra;
		mAutoOpen = autoOpen;
		mBizCode = bizCode;
		mRequestName = "submit_crtask";
		mRequestTypeId = 162;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		// The int type is turned into text, so type 3 goes out as "3"; no range check is made
		// here.
		params.addParam("type", String.valueOf(mType));
		params.addParam("caller", mCaller);
		params.addParam("ringid", mRingId);
		params.addParam("ringname", mRingName);
		params.addParam("extra", mExtra);
		// autoOpen true sends "1", false sends "0".
		params.addParam("autoopen", mAutoOpen ? "1" : "0");
		params.addParam("bizcode", mBizCode);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new SubmitColorringTaskResult();
	}
}
