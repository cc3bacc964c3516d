/*
 * Holds the update check reply: parse reads four strings after the base fields, and the getters
 * return them unchanged, leaving the meaning of needupdate to callers.
 */
package com.iflytek.http.protocol.update;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

/**
 * The update server's verdict: needupdate "0" none, "1" suggested, "2" forced; the new version,
 * what it brings, and where to download it.
 */
public class CheckVersionResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private String mNeedUpdate;
	private String mUpdateVersion;
	private String mUpdateInfo;
	private String mDownloadUrl;

	public String getNeedUpdate() {
		return mNeedUpdate;
	}

	public String getUpdateVersion() {
		return mUpdateVersion;
	}

	public String getUpdateInfo() {
		return mUpdateInfo;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Kept as a string, so callers compare it with "0", "1" or "2"; an absent key gives null,
		// which matches none of them.
		mNeedUpdate = json.getString("needupdate");
		mUpdateVersion = json.getString("updateversion");
		mUpdateInfo = json.getString("updateinfo");
		mDownloadUrl = json.getString("downloadurl");
	}
}
