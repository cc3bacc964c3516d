/*
 * Parses one page of a user's items into FriendsDymInfo objects, along with the download and like
 * counts, on top of the inherited paging fields. Later pages reach the first through mergeInfo.
 * One object thus holds every loaded item while tracking the newest page's position and total.
 */
package com.iflytek.http.protocol.queryuseractivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user's works, likes, shares or downloads, with the user's download and like
 * totals. Later pages are merged into the first one.
 */
public class QueryUserActivityResult extends BasePageResult {

	private static final long serialVersionUID = 1L;

	private List<FriendsDymInfo> mDymList = new ArrayList<FriendsDymInfo>();
	private int mDownloadCount;
	private int mEnjoyCount;

	public List<FriendsDymInfo> getDymList() {
		return mDymList;
	}

	public FriendsDymInfo getItem(int index) {
		return index >= 0 && index < mDymList.size() ? mDymList.get(index) : null;
	}

	public boolean isEmpty() {
		return mDymList.isEmpty();
	}

	public int getDownloadCount() {
		return mDownloadCount;
	}

	public int getEnjoyCount() {
		return mEnjoyCount;
	}

	/**
	 * Lowers the inherited total by one, never below 0.
	 */
	public void decreaseTotal() {
		if (mTotal > 0) {
			mTotal--;
		}
	}

	/** Appends the next page and takes its paging position. */
	public void mergeInfo(QueryUserActivityResult next) {
		if (next != null) {
			// The download and like counts stay those of the first page; only the items and the
			// paging come from next.
			mDymList.addAll(next.mDymList);
			mPageId = next.mPageId;
			mPageIndex = next.mPageIndex;
			mTotal = next.mTotal;
		}
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Absent counts read as 0.
		mDownloadCount = json.getIntValue("downloadcount");
		mEnjoyCount = json.getIntValue("enjoycount");
		JSONArray items = json.getJSONArray("dyms");
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				mDymList.add(new FriendsDymInfo(items.getJSONObject(i)));
			}
		}
	}
}
