/*
 * Copies the ringstatus, diyringstatus and chargetype strings of the reply as they are; each stays
 * null when its key is absent.
 */
package com.iflytek.http.protocol.queryuserringstatusv5;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

/** A number's service states: "1" open, "0" not open; and its charge type. */
public class QueryUserRingStatusResultV5 extends BaseResult {

	private static final long serialVersionUID = 1L;

	public String mCRingStatus;
	public String mDiyRingStatus;
	public String mChargeType;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mCRingStatus = json.getString("ringstatus");
		mDiyRingStatus = json.getString("diyringstatus");
		mChargeType = json.getString("chargetype");
	}
}
