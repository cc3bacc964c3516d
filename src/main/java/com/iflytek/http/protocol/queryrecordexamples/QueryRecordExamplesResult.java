/*
 * Turns the records array of a reply into Record objects, in reply order; each holds only the
 * entry's content text.
 */
package com.iflytek.http.protocol.queryrecordexamples;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

import java.util.ArrayList;
import java.util.List;

/** The example texts of the record page (150). */
public class QueryRecordExamplesResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private final List<Record> mList = new ArrayList<Record>();

	public int getSize() {
		return mList.size();
	}

	public List<Record> getList() {
		return mList;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// No records array leaves the list empty. An entry without content yields a Record whose
		// mContent is null.
		JSONArray list = json.getJSONArray("records");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Record r = new Record();
				r.mContent = list.getJSONObject(i).getString("content");
				mList.add(r);
			}
		}
	}
}
