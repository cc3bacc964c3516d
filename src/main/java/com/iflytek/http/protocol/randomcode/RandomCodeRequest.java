/*
 * Builds get_randomcode (type 105), adding caller, type and operation on every call from whatever
 * the setters stored.
 */
package com.iflytek.http.protocol.randomcode;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;

/** Asks the server to send a one-time code to a phone number by SMS (type "login", operation "getsm"). */
public class RandomCodeRequest extends BaseRequest {

	private String mCaller;
	/**
	 * The values named in the class comment come from the caller; the request holds no defaults of
	 * its own.
	 */
	private String mType;
	private String mOperation;

	public RandomCodeRequest() {
		mRequestName = "get_randomcode";
		mRequestTypeId = 105;
	}

	public void setCaller(String caller) {
		mCaller = caller;
	}

	public void setType(String type) {
		mType = type;
	}

	public void setOperation(String operation) {
		mOperation = operation;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("caller", mCaller);
		params.addParam("type", mType);
		params.addParam("operation", mOperation);
		return params;
	}
}
