package com.iflytek.http.loginplatform;

import com.alibaba.fastjson.JSONObject;

/**
 * What the operator's H5 page reports after an order: the result code (0 done, -1 bad parameters,
 * -2 login failed, -4 token expired, -8 base colour ring failed, -16/-32 monthly plan failed,
 * -64 ring order failed), the bits of what was opened (1 colour ring, 2 and 4 DIY ring) and the
 * platform's own code and text.
 */
public class OpenBizResult {

	/**
	 * Read with getIntValue, so a missing "resultcode" gives 0, the same value as success.
	 */
	public int mOpenResultCode;
	/**
	 * Bit flags, e.g. 3 means colour ring (1) and a DIY ring (2) were opened.
	 */
	public int mOperateCode;
	public String mCmmRetCode;
	public String mCmmRetDesc;

	/**
	 * Every field is read even when others are missing: ints default to 0 and strings to null.
	 */
	public static OpenBizResult parse(JSONObject json) {
		OpenBizResult result = new OpenBizResult();
		result.mOpenResultCode = json.getIntValue("resultcode");
		result.mOperateCode = json.getIntValue("operatecode");
		result.mCmmRetCode = json.getString("cmmretcode");
		result.mCmmRetDesc = json.getString("cmmretdesc");
		return result;
	}
}
