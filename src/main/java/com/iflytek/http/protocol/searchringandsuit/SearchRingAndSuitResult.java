/*
 * Holds one ring search page and, for the first page, the growing whole: parse fills the echo
 * fields and appends this page's rings, merge copies a later page's paging and search state, and
 * addRingList appends that page's rings. Callers use hasMore to decide on another request and
 * isKeyWord or isSameKeyStr to check that a result still matches the input.
 */
package com.iflytek.http.protocol.searchringandsuit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a ring search. The first page's result collects the later pages (merge and
 * addRingList). mKeyWord, mSinger and mSong echo what was searched; mSearchType and mSearchSid
 * must be sent back for the next pages; mKeyStr is the box text the result is shown for;
 * mRingCount is the number of rings the search found in all.
 */
public class SearchRingAndSuitResult extends BasePageResult {

	private static final long serialVersionUID = 1L;

	public List<RingResItem> mRingList = new ArrayList<RingResItem>();
	public String mKeyWord;
	public String mSinger;
	public String mSong;
	public String mSearchType;
	public String mSearchSid;
	public String mKeyStr;
	public int mRingCount;

	public int ringSize() {
		return mRingList == null ? 0 : mRingList.size();
	}

	public int getRingListSize() {
		return ringSize();
	}

	/** Whether the server holds more than the `size` items already shown. */
	public boolean hasMore(int size) {
		// mTotal is the base class's paging field; with mTotal 45, hasMore(40) is true and
		// hasMore(45) is false.
		return size < mTotal;
	}

	public boolean isKeyWord(String keyword, String singer, String song) {
		// Null and empty count as equal, so a search without a singer matches a reply that echoed
		// no singer.
		return same(keyword, mKeyWord) && same(singer, mSinger) && same(song, mSong);
	}

	public boolean isSameKeyStr(String keyStr) {
		// A null argument never matches, even when mKeyStr is also null.
		return keyStr != null && keyStr.equals(mKeyStr);
	}

	/** Takes the paging state of a later page. */
	public void merge(SearchRingAndSuitResult page) {
		// Rings and echoed keywords are not touched here; addRingList must be called separately
		// with the page's rings.
		mPageId = page.mPageId;
		mPageIndex = page.mPageIndex;
		mPageSize = page.mPageSize;
		mTotal = page.mTotal;
		mSearchType = page.mSearchType;
		mSearchSid = page.mSearchSid;
	}

	public void addRingList(List<RingResItem> list) {
		if (list != null) {
			mRingList.addAll(list);
		}
	}

	private static boolean same(String a, String b) {
		// Example: same(null, "") and same("", null) are true, same("a", null) is false.
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mKeyWord = json.getString("keyword");
		mSinger = json.getString("singer");
		mSong = json.getString("song");
		mSearchType = json.getString("searchtype");
		mSearchSid = json.getString("sid");
		mRingCount = json.getIntValue("ringcount");
		JSONArray rings = json.getJSONArray("rings");
		if (rings != null) {
			for (int i = 0; i < rings.size(); i++) {
				mRingList.add(new RingResItem(rings.getJSONObject(i)));
			}
		}
	}
}
