/*
 * Builds one page of the ring search, named "q_search_ring": getParams always sends keyword,
 * singer, song, search type and the hot flag, adds sid and wordfrom only when non-null, and adds
 * filtercolorring only when it is set. The reply becomes a SearchRingAndSuitResult whose
 * searchtype and sid feed the request for the next page.
 */
package com.iflytek.http.protocol.searchringandsuit;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ProtocolRequest;

/**
 * Searches rings by keyword (or by singer and song), one page at a time. The first page is asked
 * with search type "1" and no sid; later pages send back the type and sid of the first reply.
 * isHotKey tells whether the keyword is a hot word, wordFrom where it came from ("1" hot word,
 * "2" typed, "3" suggestion, "4" ring label).
 */
public class SearchRingAndSuitRequest extends ProtocolRequest {

	private final String mKeyWord;
	private final String mSinger;
	private final String mSong;
	private final String mSearchType;
	private final String mSid;
	private final boolean mIsHotKey;
	private final String mWordFrom;
	/**
	 * The only mutable field; setFilterColorRing must be called before getParams to take effect.
	 */
	private boolean mFilterColorRing;

	public SearchRingAndSuitRequest(String keyword, String singer, String song, String searchType, String sid,
			boolean isHotKey, String wordFrom) {
		mRequestName = "q_search_ring";
		mKeyWord = keyword;
		mSinger = singer;
		mSong = song;
		mSearchType = searchType;
		mSid = sid;
		mIsHotKey = isHotKey;
		mWordFrom = wordFrom;
	}

	/** Asks only for rings that can be set as colour ring. */
	public void setFilterColorRing(boolean filter) {
		mFilterColorRing = filter;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("keyword", mKeyWord);
		params.addParam("singer", mSinger);
		params.addParam("song", mSong);
		params.addParam("searchtype", mSearchType);
		// A first-page request passes a null sid, so the parameter is left out entirely rather
		// than sent empty.
		if (mSid != null) {
			params.addParam("sid", mSid);
		}
		params.addParam("ishot", mIsHotKey ? "1" : "0");
		if (mWordFrom != null) {
			params.addParam("wordfrom", mWordFrom);
		}
		// When the filter is off nothing is sent, not "0".
		if (mFilterColorRing) {
			params.addParam("filtercolorring", "1");
		}
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new SearchRingAndSuitResult();
	}
}
