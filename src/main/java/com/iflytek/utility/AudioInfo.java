/*
 * Serializable description of one local audio file, sorted and indexed by the pinyin of its name.
 * setName can cache the pinyin, and getFirstChar and compareTo compute it on the fly when it was
 * not cached.
 */
package com.iflytek.utility;

import com.iflytek.ui.viewentity.SelectMusicAdapter;

import java.io.Serializable;

/**
 * 本地音频信息: 名称, 歌手, 文件路径
 */
public class AudioInfo implements Serializable, Comparable<AudioInfo>, SelectMusicAdapter.SelectAudioDataModel {
	private static final long serialVersionUID = 1L;

	public String mName;
	public String mSinger;
	public String mPath;
	/** 名称的拼音, 用于排序和字母索引 */
	public String mPinyin;

	public AudioInfo() {
	}

	/** 由系统当前铃声的信息构造; 没有铃声时各项为空 */
	public AudioInfo(RingtoneUtil.Ring ring) {
		if (ring != null) {
			mPath = ring.mPath;
			mSinger = ring.mArtist;
			// The pinyin is computed at once, so sorting does not have to compute it on each
			// comparison.
			setName(ring.mTitle, true);
		}
	}

	/** @param withPinyin 同时计算拼音 */
	public void setName(String name, boolean withPinyin) {
		mName = name;
		mPinyin = withPinyin ? PinyinUtils.getPinyin(name) : null;
	}

	@Override
	public String getTitle() {
		return mName;
	}

	/** 拼音首字母 (大写), 没有时为"" */
	public String getFirstChar() {
		String pinyin = mPinyin != null ? mPinyin : PinyinUtils.getPinyin(mName);
		// For example, a pinyin of "zhang" gives "Z".
		return pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
	}

	@Override
	public int compareTo(AudioInfo another) {
		// Both sides fall back to computing pinyin, so objects named with setName(name, false)
		// still sort.
		String a = mPinyin != null ? mPinyin : PinyinUtils.getPinyin(mName);
		String b = another.mPinyin != null ? another.mPinyin : PinyinUtils.getPinyin(another.mName);
		return a.compareTo(b);
	}
}
