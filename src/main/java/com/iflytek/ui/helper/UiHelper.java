/*
 * Plain holder of the search context a ring detail page came from. Its public fields are set
 * through the four-argument constructor or directly.
 */
package com.iflytek.ui.helper;

import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;

/**
 * The page state the application keeps for the page that is shown.
 */
public class UiHelper {

	/** The search a ring's detail page was opened from: its result, "1" for a hot word, the row, the word's source. */
	public SearchRingAndSuitResult mSearchResult;
	public String mIsHot;
	public int mPosition;
	public String mFrom;

	/**
	 * Leaves the result and strings null and the position 0.
	 */
	public UiHelper() {
	}

	public UiHelper(SearchRingAndSuitResult searchResult, String isHot, int position, String from) {
		mSearchResult = searchResult;
		mIsHot = isHot;
		mPosition = position;
		mFrom = from;
	}
}
