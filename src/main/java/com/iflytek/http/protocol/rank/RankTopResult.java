/*
 * Holds the rank lists of one reply: parse lets the base class read the shared and paging fields,
 * then turns each "tops" entry into a RankTop, keeping reply order.
 */
package com.iflytek.http.protocol.rank;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of rank lists (240).
 */
public class RankTopResult extends BasePageResult {

	private static final long serialVersionUID = 1L;

	public List<RankTop> tops = new ArrayList<RankTop>();

	/** A failed reply leaves the lists already shown (or cached) in place. */
	public boolean needShowCacheData() {
		return requestFailed();
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONArray list = json.getJSONArray("tops");
		// A missing "tops" array leaves tops empty, never null, so callers can iterate it without
		// a check.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				tops.add(new RankTop(list.getJSONObject(i)));
			}
		}
	}
}
