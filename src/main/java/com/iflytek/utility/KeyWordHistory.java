/*
 * Keeps a search history in memory and mirrors it to SharedPreferences as one newline-separated
 * string. The single instance loads that string once. Each add moves the word to the front, trims
 * the list to MAX_SIZE and rewrites the whole string.
 */
package com.iflytek.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.ui.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The words the user searched for, newest first, without repeats, kept across runs.
 */
public class KeyWordHistory {

	private static final String PREFS = "search_keyword_history";
	private static final String KEY = "keywords";
	private static final int MAX_SIZE = 20;

	private static KeyWordHistory sInstance;

	private final List<String> mKeyWords = new ArrayList<String>();

	private KeyWordHistory() {
		String saved = prefs().getString(KEY, "");
		// Empty pieces from the split are skipped.
		for (String word : saved.split("\n")) {
			if (word.length() > 0) {
				mKeyWords.add(word);
			}
		}
	}

	public static synchronized KeyWordHistory getInstance() {
		if (sInstance == null) {
			sInstance = new KeyWordHistory();
		}
		return sInstance;
	}

	public synchronized void addKeyWord(String keyWord) {
		if (keyWord == null || keyWord.trim().length() == 0) {
			return;
		}
		keyWord = keyWord.trim();
		// Removing the word first keeps the list free of repeats, so adding an existing word moves
		// it to the front.
		mKeyWords.remove(keyWord);
		mKeyWords.add(0, keyWord);
		while (mKeyWords.size() > MAX_SIZE) {
			mKeyWords.remove(mKeyWords.size() - 1);
		}
		StringBuilder sb = new StringBuilder();
		for (String word : mKeyWords) {
			// Newlines inside a word become spaces, so each saved line holds exactly one word.
			sb.append(word.replace('\n', ' ')).append('\n');
		}
		prefs().edit().putString(KEY, sb.toString()).apply();
	}

	private static SharedPreferences prefs() {
		return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
