/*
 * Parses one page of a rank list's rings: the base class reads the paging fields first, then each
 * object of the "rings" array becomes a RingResItem appended to mResItems in reply order.
 */
package com.iflytek.http.protocol.rank;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;

/**
 * One page of the rings of a rank list (244).
 */
public class RankTopResResult extends BasePageResult {

	private static final long serialVersionUID = 1L;

	public ArrayList<RingResItem> mResItems = new ArrayList<RingResItem>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONArray list = json.getJSONArray("rings");
		// A reply without "rings" leaves the list as it was, which is empty on a new result.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mResItems.add(new RingResItem(list.getJSONObject(i)));
			}
		}
	}
}
