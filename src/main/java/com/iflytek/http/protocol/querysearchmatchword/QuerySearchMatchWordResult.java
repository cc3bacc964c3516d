/*
 * Reads the reply's echoed keyword and turns each tips entry into a SearchKey. Each tip's shown
 * text and its key go into the two lists at the same index.
 */
package com.iflytek.http.protocol.querysearchmatchword;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions for one typed text (mKeyWord): the words to show, and in the same order the
 * search key each of them stands for.
 */
public class QuerySearchMatchWordResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public String mKeyWord;
	public List<String> mKeyWordList = new ArrayList<String>();
	public List<SearchKey> mTipWordsList = new ArrayList<SearchKey>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mKeyWord = json.getString("keyword");
		JSONArray tips = json.getJSONArray("tips");
		if (tips != null) {
			for (int i = 0; i < tips.size(); i++) {
				JSONObject tip = tips.getJSONObject(i);
				SearchKey key = new SearchKey(tip.getString("keyword"), tip.getString("singer"), tip.getString("song"));
				// A name from the server replaces the text SearchKey derived from keyword, song
				// and singer. Without a name the derived text is kept: with no keyword, song A and
				// singer B give A B.
				if (tip.getString("name") != null) {
					key.mFmtedName = tip.getString("name");
				}
				mKeyWordList.add(key.mFmtedName);
				mTipWordsList.add(key);
			}
		}
	}
}
