/*
 * Each page reply carries its own paging fields. merge copies them from a later page onto the
 * first result, and hasMore uses index, size and total to tell whether another page exists.
 */
package com.iflytek.http.protocol;

import com.alibaba.fastjson.JSONObject;

/**
 * A reply that holds one page of a longer list: the page id the server gave the list, the index
 * of this page, the page size and the total number of items.
 */
public class BasePageResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	protected String mPageId;
	protected int mPageIndex;
	protected int mPageSize;
	protected int mTotal;

	public String getPageId() {
		return mPageId;
	}

	public void setPageId(String pageId) {
		mPageId = pageId;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public void setPageIndex(int pageIndex) {
		mPageIndex = pageIndex;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public int getTotal() {
		return mTotal;
	}

	public void setTotal(int total) {
		mTotal = total;
	}

	/** Takes the paging of the next page that was fetched (its items are added by the caller). */
	public void merge(BasePageResult next) {
		// Only the paging moves across; a caller that does not also add the items keeps totals
		// that describe items it does not hold.
		mPageId = next.mPageId;
		mPageIndex = next.mPageIndex;
		mPageSize = next.mPageSize;
		mTotal = next.mTotal;
	}

	public boolean hasMore() {
		// Pages count from 0: index 0, size 20, total 45 gives 20 < 45, so true; at index 2, 60 <
		// 45 is false.
		return (mPageIndex + 1) * mPageSize < mTotal;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mPageId = json.getString("pgid");
		// Missing numbers read as 0 through getIntValue.
		mPageIndex = json.getIntValue("page");
		mPageSize = json.getIntValue("pagesize");
		mTotal = json.getIntValue("total");
	}
}
