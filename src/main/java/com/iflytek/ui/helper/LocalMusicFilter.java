/*
 * Filters synchronously on the caller's thread and hands a new list to the listener when one is
 * set.
 */
package com.iflytek.ui.helper;

import com.iflytek.utility.AudioInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the local songs by a typed key: a song matches when its name, its singer or the pinyin
 * of its name holds the key, case aside.
 */
public class LocalMusicFilter {

	public interface FilterResultListener {
		void onFilterResult(List<AudioInfo> filteredList);
	}

	private final List<AudioInfo> mList;
	private final FilterResultListener mListener;

	public LocalMusicFilter(List<AudioInfo> list, FilterResultListener listener) {
		mList = list;
		mListener = listener;
	}

	public void filter(String key) {
		// key must not be null. A blank key matches every song with any non-null name, singer or
		// pinyin, since every string contains the empty string.
		String k = key.trim().toLowerCase(Locale.US);
		List<AudioInfo> result = new ArrayList<AudioInfo>();
		// Iterates over a copy, so the source list is read as a snapshot.
		for (AudioInfo info : new ArrayList<AudioInfo>(mList)) {
			if (contains(info.mName, k) || contains(info.mSinger, k) || contains(info.mPinyin, k)) {
				result.add(info);
			}
		}
		if (mListener != null) {
			mListener.onFilterResult(result);
		}
	}

	private static boolean contains(String s, String key) {
		return s != null && s.toLowerCase(Locale.US).contains(key);
	}
}
