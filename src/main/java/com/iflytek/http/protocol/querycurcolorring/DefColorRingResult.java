/*
 * After the base fields, reads the number's current colour ring from the reply's "ring" object
 * into mDefColorRingItem; when the key is absent the field stays null.
 */
package com.iflytek.http.protocol.querycurcolorring;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

public class DefColorRingResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public RingResItem mDefColorRingItem;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		if (json.containsKey("ring")) {
			mDefColorRingItem = new RingResItem(json.getJSONObject("ring"));
		}
	}
}
