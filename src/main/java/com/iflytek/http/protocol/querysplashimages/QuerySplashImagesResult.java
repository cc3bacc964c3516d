/*
 * Reads each entry of the reply's images array into a SplashImage holding its url and its start
 * and end values, in reply order.
 */
package com.iflytek.http.protocol.querysplashimages;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The start-screen images the server offers, each with the days it is shown. */
public class QuerySplashImagesResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public static class SplashImage implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mUrl;
		/**
		 * Kept as the raw strings of the reply; nothing here parses or compares them.
		 */
		public String mStartTime;
		public String mEndTime;
	}

	public List<SplashImage> mImages = new ArrayList<SplashImage>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// No images array leaves the list empty, and parse only appends, never clears.
		JSONArray a = json.getJSONArray("images");
		if (a != null) {
			for (int i = 0; i < a.size(); i++) {
				JSONObject o = a.getJSONObject(i);
				SplashImage image = new SplashImage();
				image.mUrl = o.getString("url");
				image.mStartTime = o.getString("start");
				image.mEndTime = o.getString("end");
				mImages.add(image);
			}
		}
	}
}
