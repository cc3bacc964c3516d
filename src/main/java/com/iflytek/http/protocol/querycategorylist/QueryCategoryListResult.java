/*
 * Reads the base page fields, then turns the "cats" array of a reply into Category objects.
 * addList lets callers append categories of their own, ignoring a null list.
 */
package com.iflytek.http.protocol.querycategorylist;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of categories (241). "0" set as has-more ends the paging.
 */
public class QueryCategoryListResult extends BasePageResult {

	private static final long serialVersionUID = 1L;

	public ArrayList<Category> cats = new ArrayList<Category>();
	private String mHasMore;

	public boolean isEmpty() {
		return cats.isEmpty();
	}

	public void addList(List<Category> list) {
		if (list != null) {
			cats.addAll(list);
		}
	}

	public void setHasMore(String hasMore) {
		mHasMore = hasMore;
	}

	@Override
	public boolean hasMore() {
		// Paging continues only while the has-more flag is not "0" and the base page fields also
		// allow more. parse never sets the flag, so while it is null, as when setHasMore was not
		// called, the base class decides alone.
		return !"0".equals(mHasMore) && super.hasMore();
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONArray list = json.getJSONArray("cats");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				cats.add(new Category(list.getJSONObject(i)));
			}
		}
	}
}
