/*
 * Parses the reply shared by several ring requests: three strings read with getString, each null
 * when absent, and freetips only when its key is present.
 */
package com.iflytek.http.protocol.setcolorringbyidv3;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;

/**
 * The reply to a ring action (set as colour ring, like, share): the share link, when the colour
 * ring takes effect, and the free-trial tips.
 */
public class ShareResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public String mShareUrl;
	public String mEffecttimetips;
	public String mEffecttime;
	public FreeTips mFreeTips;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mShareUrl = json.getString("shareurl");
		mEffecttimetips = json.getString("effecttimetips");
		mEffecttime = json.getString("effecttime");
		// Without the key mFreeTips stays null, so callers must check it before use; fastjson maps
		// its fields through the JSONField names in FreeTips.
		if (json.containsKey("freetips")) {
			mFreeTips = json.getObject("freetips", FreeTips.class);
		}
	}
}
