/*
 * Keeps the parts of a search and derives its shown text once, in the constructor.
 */
package com.iflytek.http.protocol.querysearchmatchword;

import java.io.Serializable;

/**
 * What a search is made with: a keyword, or a singer and song picked from a suggestion.
 * mFmtedName is the text shown for it (in the search box and the history).
 */
public class SearchKey implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mFmtedName;
	public String keyword;
	public String singer;
	public String song;

	public SearchKey(String keyword) {
		this(keyword, "", "");
	}

	public SearchKey(String keyword, String singer, String song) {
		this.keyword = keyword;
		this.singer = singer;
		this.song = song;
		if (keyword != null && keyword.length() > 0) {
			mFmtedName = keyword;
		} else {
			// Without a keyword, the text is the song, then the singer. Nulls count as empty and
			// both ends are trimmed, so song A with an empty singer gives A, and both empty give
			// an empty string.
			mFmtedName = ((song == null ? "" : song) + " " + (singer == null ? "" : singer)).trim();
		}
	}
}
