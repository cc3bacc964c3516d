/*
 * Reads systime as a string after BaseResult's common fields; it is null when the reply has no
 * systime.
 */
package com.iflytek.http.protocol.gettime;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

public class GetSysTimeResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private String mSysTime;

	public String getSysTime() {
		return mSysTime;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mSysTime = json.getString("systime");
	}
}
