/*
 * Sends the number and charge type to handler "login_platform" under type id 313. The reply is
 * read into a LoginPlatformResult, whose token field holds the platform token.
 */
package com.iflytek.http.loginplatform;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Gets a token of the operator's colour-ring platform for a number (313); the H5 page uses it. */
public class LoginPlatformRequest extends BaseRequest {

	private final String mPhoneNumber;
	private final String mChargeType;

	public LoginPlatformRequest(String phoneNumber, String chargeType) {
		mPhoneNumber = phoneNumber;
		mChargeType = chargeType;
		mRequestName = "login_platform";
		mRequestTypeId = 313;
	}

	/**
	 * String resource for the text shown while this request is pending.
	 */
	public int getWaitMessageId() {
		return R.string.login_platform_waiting;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		// The number goes as "caller" and the charge type as "chargetype", after any base
		// parameters.
		params.addParam("caller", mPhoneNumber);
		params.addParam("chargetype", mChargeType);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new LoginPlatformResult();
	}
}
