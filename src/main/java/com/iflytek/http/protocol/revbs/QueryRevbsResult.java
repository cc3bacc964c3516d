/*
 * Parses the effects list: fastjson maps each "revbs" object onto a RevbItem by field name, and
 * size() reports how many arrived.
 */
package com.iflytek.http.protocol.revbs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

import java.util.ArrayList;
import java.util.List;

/** The sound effects the server offers for the edit page (249). */
public class QueryRevbsResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public List<RevbItem> mList = new ArrayList<RevbItem>();

	public int size() {
		return mList.size();
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONArray list = json.getJSONArray("revbs");
		// Without "revbs", mList keeps its earlier contents, empty for a new result; with it, the
		// list is replaced rather than appended to.
		if (list != null) {
			mList = new ArrayList<RevbItem>(JSON.parseArray(list.toJSONString(), RevbItem.class));
		}
	}
}
