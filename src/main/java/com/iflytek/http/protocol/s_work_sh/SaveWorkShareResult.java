/*
 * Reads shrno and shrurl after the base fields; fastjson getString leaves either one null when the
 * reply lacks it.
 */
package com.iflytek.http.protocol.s_work_sh;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

/** The share's number and link. */
public class SaveWorkShareResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public String shrno;
	public String shrurl;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		shrno = json.getString("shrno");
		shrurl = json.getString("shrurl");
	}
}
