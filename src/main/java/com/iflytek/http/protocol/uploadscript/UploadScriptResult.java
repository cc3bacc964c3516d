/*
 * Parses an upload reply: the base fields, then the stored file's location from the "url" key,
 * which is null if the key is absent.
 */
package com.iflytek.http.protocol.uploadscript;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

/** The reply to an upload: where the server keeps the file. */
public class UploadScriptResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public String mAudioUrl;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mAudioUrl = json.getString("url");
	}
}
