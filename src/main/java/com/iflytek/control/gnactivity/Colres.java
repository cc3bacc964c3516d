/*
 * Holds one campaign column read from a fastjson object, with its sub-columns built recursively
 * from the cols array. isDataValid checks a date against the start and end days.
 */
package com.iflytek.control.gnactivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A campaign column: its image, link, name, description and the days it runs ("yyyy-MM-dd"),
 * with its own sub-columns (the popups).
 */
public class Colres implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String desc;
	public String fimg;
	public String linkurl;
	public String starttime;
	public String endtime;
	/**
	 * Never null: it starts empty and stays empty when the JSON has no cols array.
	 */
	public List<Colres> cols = new ArrayList<Colres>();

	public Colres() {
	}

	public Colres(JSONObject o) {
		id = o.getString("id");
		name = o.getString("name");
		desc = o.getString("desc");
		fimg = o.getString("fimg");
		linkurl = o.getString("linkurl");
		starttime = o.getString("starttime");
		endtime = o.getString("endtime");
		JSONArray list = o.getJSONArray("cols");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				cols.add(new Colres(list.getJSONObject(i)));
			}
		}
	}

	/** True while the date lies within the campaign's days; an open end runs on. */
	public boolean isDataValid(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			if (starttime != null && date.before(f.parse(starttime))) {
				return false;
			}
			// Adding 24 hours to the end day's midnight means any time on the end day itself still
			// counts. An unparsable start or end gives false.
			return endtime == null || date.before(new Date(f.parse(endtime).getTime() + 24L * 3600 * 1000));
		} catch (ParseException e) {
			return false;
		}
	}
}
