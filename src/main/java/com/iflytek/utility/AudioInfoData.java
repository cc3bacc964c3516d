/*
 * Serializable wrapper around a cached list of AudioInfo objects.
 */
package com.iflytek.utility;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 缓存的本地音频列表
 */
public class AudioInfoData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<AudioInfo> mList;

	public boolean hasData() {
		// False both for a null list and for an empty one, so callers need only this check.
		return mList != null && !mList.isEmpty();
	}

	public ArrayList<AudioInfo> getList() {
		return mList;
	}

	public void setList(ArrayList<AudioInfo> list) {
		mList = list;
	}
}
