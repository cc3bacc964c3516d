/*
 * Holds the apps of one or more pages of an app list. The base class reads the shared page fields,
 * then parse fills mAppList from the reply's "apps" array. mergeResult folds a later page into
 * this one, so the list grows in page order.
 */
package com.iflytek.http.protocol.queryapplist;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;

import java.util.ArrayList;

/**
 * A page of recommended apps ("apps").
 */
public class QueryAppListResult extends BasePageResult {

	private static final long serialVersionUID = 1L;

	private final ArrayList<AppItem> mAppList = new ArrayList<AppItem>();

	public ArrayList<AppItem> getAppList() {
		return mAppList;
	}

	/** Appends the next page's apps and takes its paging. */
	public void mergeResult(QueryAppListResult next) {
		merge(next);
		mAppList.addAll(next.mAppList);
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONArray apps = json.getJSONArray("apps");
		// A reply without "apps" leaves the list empty instead of failing.
		if (apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				mAppList.add(AppItem.parse(apps.getJSONObject(i)));
			}
		}
	}
}
