/*
 * Holds a category list reply. parse keeps the paging strings cacheid, count, start and total as
 * they arrive and turns each "categories" entry into a CategoryItem with its id and title. The
 * accessors let the screen look up, copy and remove tabs by position or by id. Out-of-range
 * positions and unknown ids give null instead of throwing exceptions.
 */
package com.iflytek.http.protocol.querycategory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The categories of the featured tab (115), in the order the tabs show them.
 */
public class QueryCategoryResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public static class CategoryItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String mId;
		public String mTitle;

		public String getId() {
			return mId;
		}
	}

	private String mCacheId;
	private String mCount;
	private String mStart;
	private String mTotal;
	private List<CategoryItem> mCategoryList = new ArrayList<CategoryItem>();

	public String getCacheId() {
		return mCacheId;
	}

	public void setCacheId(String cacheId) {
		mCacheId = cacheId;
	}

	public String getCount() {
		return mCount;
	}

	public void setCount(String count) {
		mCount = count;
	}

	public String getStart() {
		return mStart;
	}

	public void setStart(String start) {
		mStart = start;
	}

	public String getTotal() {
		return mTotal;
	}

	public void setTotal(String total) {
		mTotal = total;
	}

	public List<CategoryItem> getCategoryList() {
		return mCategoryList;
	}

	/**
	 * Returns a shallow copy: the new list can be changed without touching this result, but the
	 * CategoryItem objects inside are shared.
	 */
	public List<CategoryItem> getCategoryCopyList() {
		return new ArrayList<CategoryItem>(mCategoryList);
	}

	/**
	 * Stores the caller's list object itself, so later removals act on that list.
	 */
	public void setCategoryList(List<CategoryItem> list) {
		mCategoryList = list;
	}

	public int getCategorySize() {
		return mCategoryList.size();
	}

	public boolean isEmpty() {
		return mCategoryList.isEmpty();
	}

	public CategoryItem getItem(int index) {
		// With 3 items, indexes 0 to 2 return an item, while -1 or 3 return null.
		return index >= 0 && index < mCategoryList.size() ? mCategoryList.get(index) : null;
	}

	public CategoryItem removeItem(int index) {
		return index >= 0 && index < mCategoryList.size() ? mCategoryList.remove(index) : null;
	}

	public CategoryItem removeItem(String id) {
		for (int i = 0; i < mCategoryList.size(); i++) {
			// Items with a null id are skipped, and only the first match is removed, so if ids
			// repeat the later ones stay.
			if (mCategoryList.get(i).mId != null && mCategoryList.get(i).mId.equals(id)) {
				return mCategoryList.remove(i);
			}
		}
		return null;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mCacheId = json.getString("cacheid");
		mCount = json.getString("count");
		mStart = json.getString("start");
		mTotal = json.getString("total");
		JSONArray list = json.getJSONArray("categories");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				JSONObject o = list.getJSONObject(i);
				CategoryItem item = new CategoryItem();
				item.mId = o.getString("id");
				item.mTitle = o.getString("title");
				mCategoryList.add(item);
			}
		}
	}
}
