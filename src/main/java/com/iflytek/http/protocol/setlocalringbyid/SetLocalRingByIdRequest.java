/*
 * Builds request 126 "set_localring": six values fixed at construction plus a first-operation flag
 * that defaults to true and may be changed before sending. getParams adds them all to the base
 * parameters, the flag as "1" or "0", and the reply is read as a ShareResult.
 */
package com.iflytek.http.protocol.setlocalringbyid;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResult;

/**
 * 上报一个铃声被设为本地铃声: state "0" 来电/联系人, "1" 闹钟, "2" 短信, "4" 打开设置页或取消.
 * 回复带分享链接 (ShareResult).
 */
public class SetLocalRingByIdRequest extends BaseRequest {

	private final String mUserId;
	private final String mRingId;
	private final String mRingCode;
	private final String mState;
	private final String mWorkId;
	private final String mWorkType;
	/**
	 * Starts true, so a request that never calls setFirstOperation reports itself as the first
	 * operation.
	 */
	private boolean mFirstOperation = true;

	public SetLocalRingByIdRequest(String userId, String ringId, String ringCode, String state, String workId,
			String workType) {
		mUserId = userId;
		mRingId = ringId;
		mRingCode = ringCode;
		mState = state;
		mWorkId = workId;
		mWorkType = workType;
		mRequestName = "set_localring";
		mRequestTypeId = 126;
	}

	/** 是否本次设置页面的第一次操作 */
	public void setFirstOperation(boolean first) {
		mFirstOperation = first;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("userid", mUserId);
		params.addParam("ringid", mRingId);
		params.addParam("ringcode", mRingCode);
		params.addParam("state", mState);
		params.addParam("workid", mWorkId);
		params.addParam("worktype", mWorkType);
		// Example: after setFirstOperation(false) the request sends first=0.
		params.addParam("first", mFirstOperation ? "1" : "0");
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new ShareResult();
	}
}
