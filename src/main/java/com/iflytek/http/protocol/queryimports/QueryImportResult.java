/*
 * Parses the "imports" array of a reply into AppImport objects using fastjson's bean mapping, and
 * getImport finds the promotion for a place by its type.
 */
package com.iflytek.http.protocol.queryimports;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's list of promoted apps, each with the place in the app that shows it.
 */
public class QueryImportResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public List<AppImport> mImports = new ArrayList<AppImport>();

	/** The promotion shown at the given place, or null. */
	public AppImport getImport(int type) {
		for (AppImport i : mImports) {
			// When the server sends several entries with the same type, the first one wins.
			if (i.type == type) {
				return i;
			}
		}
		return null;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONArray list = json.getJSONArray("imports");
		if (list != null) {
			// The array is serialised back to text and mapped onto AppImport's public fields.
			// Without "imports" the previous list is kept.
			mImports = new ArrayList<AppImport>(JSON.parseArray(list.toJSONString(), AppImport.class));
		}
	}
}
