/*
 * Parses a reply: first the common status and return fields, then a "colres" object if the reply
 * has one, wrapped in a Colres; with no such object mColres stays null.
 */
package com.iflytek.control.gnactivity;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

/**
 * The campaign column the home screen shows in a popup (251).
 */
public class QueryColResResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public Colres mColres;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONObject o = json.getJSONObject("colres");
		if (o != null) {
			mColres = new Colres(o);
		}
	}
}
