/*
 * Parses the reply to a download-status update: the base fields first, then two counts and one
 * flag.
 */
package com.iflytek.http.protocol.updateuserdownloadringstatus;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

public class UpdateUserDownloadRingStatusResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public int mDownloadTimes;
	public int mCancelTimes;
	public boolean mIsSetColorRingRecent;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mDownloadTimes = json.getIntValue("downloadtimes");
		mCancelTimes = json.getIntValue("canceltimes");
		// Only the string "1" sets the flag; a missing key or any other value leaves it false.
		mIsSetColorRingRecent = "1".equals(json.getString("setcolorringrecent"));
	}
}
