/*
 * A serializable rank list that can be built empty or read from one JSON object. All fields are
 * kept as the received strings, and works is filled from the object's works array.
 */
package com.iflytek.http.protocol.rank;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One rank list: its id, name, cover image, total listen count and its first rings.
 */
public class RankTop implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String covimg;
	public String listencount;
	public List<RingResItem> works = new ArrayList<RingResItem>();

	public RankTop() {
	}

	public RankTop(JSONObject o) {
		id = o.getString("id");
		name = o.getString("name");
		covimg = o.getString("covimg");
		listencount = o.getString("listencount");
		// A missing works array leaves works as the empty list, never null.
		JSONArray list = o.getJSONArray("works");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				works.add(new RingResItem(list.getJSONObject(i)));
			}
		}
	}
}
