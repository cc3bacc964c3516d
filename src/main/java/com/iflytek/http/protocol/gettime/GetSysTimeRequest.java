/*
 * Builds get_systime with no parameters beyond BaseRequest's common ones; createResult makes the
 * reply a GetSysTimeResult, so systime can be read from it.
 */
package com.iflytek.http.protocol.gettime;

import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

/** Asks the server for its time (114), which an order is then stamped with. */
public class GetSysTimeRequest extends BaseRequest {

	public GetSysTimeRequest() {
		mRequestName = "get_systime";
		mRequestTypeId = 114;
	}

	@Override
	protected BaseResult createResult() {
		return new GetSysTimeResult();
	}
}
