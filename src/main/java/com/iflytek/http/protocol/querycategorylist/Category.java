/*
 * Builds a category from one "cats" entry. The JSON constructor takes its name and creates a
 * Column for each object of its "cols" array, keeping their order. The empty constructor leaves a
 * nameless category with no columns.
 */
package com.iflytek.http.protocol.querycategorylist;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.querycolumnlist.Column;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One category of the category tab with its columns.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public List<Column> cols = new ArrayList<Column>();

	public Category() {
	}

	public Category(JSONObject o) {
		name = o.getString("name");
		JSONArray list = o.getJSONArray("cols");
		// Without "cols" the category keeps its empty list; cols is never null here.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				cols.add(new Column(list.getJSONObject(i)));
			}
		}
	}
}
