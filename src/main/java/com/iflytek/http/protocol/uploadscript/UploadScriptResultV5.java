/*
 * Parses an upload reply the same way as UploadScriptResult, keeping the "url" value in
 * mServerAudioUrl; an absent key leaves it null.
 */
package com.iflytek.http.protocol.uploadscript;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

/** The reply to an upload (current protocol): where the server keeps the file; blank on failure. */
public class UploadScriptResultV5 extends BaseResult {

	private static final long serialVersionUID = 1L;

	public String mServerAudioUrl;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mServerAudioUrl = json.getString("url");
	}
}
