/*
 * Reads the saved work's number and earned coins after the base fields; a missing or null addmoney
 * becomes 0 through fastjson getIntValue.
 */
package com.iflytek.http.protocol.savework;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

/** The saved work's number and the coins the save earned. */
public class SaveWorkResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public String mWorkNo;
	public int mAddMoney;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mWorkNo = json.getString("workno");
		mAddMoney = json.getIntValue("addmoney");
	}
}
