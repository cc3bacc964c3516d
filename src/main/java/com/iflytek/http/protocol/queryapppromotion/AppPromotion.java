/*
 * Maps one promotion object of a reply onto public string fields and turns it into an AppItem for
 * the download queue. Promotions compare by id, so lists of them from separate fetches can be
 * searched with indexOf. hasClickedReddot is never read from JSON: the client sets it, and it
 * travels with the serialized object.
 */
package com.iflytek.http.protocol.queryapppromotion;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.queryapplist.AppItem;

import java.io.Serializable;

/**
 * One promotion of the discover page (250): a web page or an app, with its small and large
 * pictures, its link and whether it carries a red dot ("1").
 */
public class AppPromotion implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String desc;
	public String simg;
	public String pimg;
	public String linkurl;
	public String reddot;
	/** The user opened it, so its red dot stays off. */
	public boolean hasClickedReddot;

	public static AppPromotion parse(JSONObject json) {
		AppPromotion p = new AppPromotion();
		p.id = json.getString("id");
		p.name = json.getString("name");
		p.desc = json.getString("desc");
		p.simg = json.getString("simg");
		p.pimg = json.getString("pimg");
		p.linkurl = json.getString("linkurl");
		p.reddot = json.getString("reddot");
		return p;
	}

	/** The download-queue item of this promotion. */
	public AppItem parserAppPromotion() {
		// Only id, name, desc, simg (as the icon) and linkurl are carried over; pimg and the
		// red-dot state are left behind.
		AppItem item = new AppItem();
		item.mAppId = id;
		item.mAppName = name;
		item.mAppDesc = desc;
		item.mAppIcon = simg;
		item.mLinkUrl = linkurl;
		return item;
	}

	/** The same promotion: same id. */
	@Override
	public boolean equals(Object o) {
		// A promotion with a null id equals nothing, not even itself, so such a promotion is never
		// found by indexOf in a cached list.
		return o instanceof AppPromotion && id != null && id.equals(((AppPromotion) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
