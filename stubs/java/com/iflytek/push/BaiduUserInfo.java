// Stand-in for the push SDK wrapper's BaiduUserInfo: the push user and channel ids sent with requests.
package com.iflytek.push;

import java.io.Serializable;

public class BaiduUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mBaiduUserID;
	public String mBaiduChannelID;
}
