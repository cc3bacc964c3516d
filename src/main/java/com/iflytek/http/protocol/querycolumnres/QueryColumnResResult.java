/*
 * Reads the base page fields, then turns each object of the "wks" array into a RingResItem,
 * appending them to wks in reply order.
 */
package com.iflytek.http.protocol.querycolumnres;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;

/**
 * One page of the rings of a column (243).
 */
public class QueryColumnResResult extends BasePageResult {

	private static final long serialVersionUID = 1L;

	public ArrayList<RingResItem> wks = new ArrayList<RingResItem>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONArray list = json.getJSONArray("wks");
		// A reply without "wks" leaves the list empty, and parsing again on the same object adds
		// to what is already there.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				wks.add(new RingResItem(list.getJSONObject(i)));
			}
		}
	}
}
