/*
 * The constructor reads one column from a JSON object, keeping every field as the string the reply
 * gives. The empty constructor leaves all fields null for code that fills them itself.
 */
package com.iflytek.http.protocol.querycolumnlist;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * One column of a category: id, name, cover image and its badge (icontype "1" new, "2" hot).
 */
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String covimg;
	public String icontype;

	public Column() {
	}

	public Column(JSONObject o) {
		id = o.getString("id");
		name = o.getString("name");
		covimg = o.getString("covimg");
		icontype = o.getString("icontype");
	}
}
