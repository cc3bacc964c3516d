/*
 * Holds the keyword strings from a reply's keywords array, which parse reads in after the
 * inherited fields.
 */
package com.iflytek.http.protocol.querykeywords;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot search keywords, in the server's order.
 */
public class QueryKeywordsResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<String> mList = new ArrayList<String>();

	public List<String> getList() {
		return mList;
	}

	public int size() {
		return mList.size();
	}

	public boolean isEmpty() {
		return mList.isEmpty();
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// A missing keywords array leaves the list empty instead of failing. parse only appends,
		// so calling it twice on one object doubles the words.
		JSONArray words = json.getJSONArray("keywords");
		if (words != null) {
			for (int i = 0; i < words.size(); i++) {
				mList.add(words.getString(i));
			}
		}
	}
}
