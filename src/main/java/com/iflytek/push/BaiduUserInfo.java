package com.iflytek.push;

import java.io.Serializable;

/**
 * The ids the push service gave this install; sent in every request once known.
 */
public class BaiduUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mBaiduUserID;
	public String mBaiduChannelID;
}
