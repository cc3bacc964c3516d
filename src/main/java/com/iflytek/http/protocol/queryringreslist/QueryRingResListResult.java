/*
 * Collects the rings array of a reply as RingResItem objects, on top of the inherited paging
 * fields. Callers can append more rings through addList.
 */
package com.iflytek.http.protocol.queryringreslist;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of rings (120 category rings, 160 new rings). A list that grows page by page keeps
 * the rings of all pages and the paging of the last one.
 */
public class QueryRingResListResult extends BasePageResult {

	private static final long serialVersionUID = 1L;

	private ArrayList<RingResItem> mRingResList = new ArrayList<RingResItem>();

	public ArrayList<RingResItem> getRingResList() {
		return mRingResList;
	}

	public int getRingResListSize() {
		return mRingResList.size();
	}

	/**
	 * An index that is negative or past the end gives null rather than throwing; with 3 rings,
	 * index 3 returns null.
	 */
	public RingResItem getRingItem(int index) {
		return index >= 0 && index < mRingResList.size() ? mRingResList.get(index) : null;
	}

	public boolean isEmpty() {
		return mRingResList.isEmpty();
	}

	public void addList(List<RingResItem> list) {
		if (list != null) {
			mRingResList.addAll(list);
		}
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// parse appends to what the list already holds, and a reply without rings adds nothing.
		JSONArray list = json.getJSONArray("rings");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mRingResList.add(new RingResItem(list.getJSONObject(i)));
			}
		}
	}
}
