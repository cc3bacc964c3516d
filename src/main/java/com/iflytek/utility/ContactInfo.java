/*
 * Serializable contact record holding an id, a name, all phone numbers, a custom ring and pinyin
 * fields filled by other code.
 */
package com.iflytek.utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人信息: 名字, 号码, 专属铃声
 */
public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mId;
	/**
	 * Starts empty and is returned live, so callers such as ContactFetcher add numbers directly to
	 * it.
	 */
	private List<String> mUserNumbers = new ArrayList<String>();
	public String mName;
	/** 专属铃声名称和路径, 没有专属铃声时为空 */
	public String mRingName;
	public String mRingPath;
	/**
	 * ContactFetcher does not set this flag; it stays false unless other code sets it.
	 */
	public boolean mHasSetRing;
	/** 名字拼音的首字母 (大写), 由PinyinUtils.fillPinyin填充 */
	public String mNamePinYinPrefix;
	/** 名字的全拼 */
	public String mNamePinYin;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public List<String> getUserNumbers() {
		return mUserNumbers;
	}
}
