/*
 * parse maps one JSON app entry onto five public strings; a key missing from the JSON leaves its
 * field null.
 */
package com.iflytek.http.protocol.queryapplist;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * One app of the recommended list (163), also what the APK download queue downloads: its id, name,
 * description, icon and the APK's address.
 */
public class AppItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mAppId;
	public String mAppName;
	public String mAppDesc;
	public String mAppIcon;
	public String mLinkUrl;

	public static AppItem parse(JSONObject json) {
		AppItem item = new AppItem();
		// The JSON keys differ from the field names: id, name, desc, icon and linkurl.
		item.mAppId = json.getString("id");
		item.mAppName = json.getString("name");
		item.mAppDesc = json.getString("desc");
		item.mAppIcon = json.getString("icon");
		item.mLinkUrl = json.getString("linkurl");
		return item;
	}
}
