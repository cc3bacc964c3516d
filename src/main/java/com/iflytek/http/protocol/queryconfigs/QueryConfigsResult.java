package com.iflytek.http.protocol.queryconfigs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The client settings the server sends: the service QQ groups and phone numbers, the feedback
 * page's survey, and the local reminder (how often, its text and the page it opens).
 */
public class QueryConfigsResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public static class LocalPushConfig implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean isalarm;
		public int interval;
		public String text;
		public String id;
	}

	/** The feedback page's survey: its link text, its page, and whether the app's web page opens it. */
	public static class FeedBackConfig implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mTitle;
		public String mUrl;
		public String mOpenInnerWeb;

		public boolean isOpenInnerWeb() {
			return "1".equals(mOpenInnerWeb);
		}
	}

	/** The app promoted on the edit page: its name, image, link and kind ("2" a download). */
	public static class PopPromotionConfig implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String imageurl;
		public String linkurl;
		public String type;
	}

	public ArrayList<String> mQQList;
	public String mQQSep;
	public ArrayList<String> mCallerList;
	public String mCallerSep;
	/** The picture check code of an opening: 0 digits, else letters too. */
	public int mPicCodeLvl;
	public LocalPushConfig mLocalPushConfig;
	public PopPromotionConfig mPopPromotionConfig;
	public FeedBackConfig mFeedBackConfig;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mQQList = strings(json.getJSONArray("qqlist"));
		mQQSep = json.getString("qqsep");
		mCallerList = strings(json.getJSONArray("callerlist"));
		mCallerSep = json.getString("callersep");
		mPicCodeLvl = json.getIntValue("piccodelvl");
		JSONObject prom = json.getJSONObject("poppromotion");
		if (prom != null) {
			mPopPromotionConfig = prom.toJavaObject(PopPromotionConfig.class);
		}
		JSONObject feedback = json.getJSONObject("feedback");
		if (feedback != null) {
			mFeedBackConfig = new FeedBackConfig();
			mFeedBackConfig.mTitle = feedback.getString("title");
			mFeedBackConfig.mUrl = feedback.getString("url");
			mFeedBackConfig.mOpenInnerWeb = feedback.getString("openinnerweb");
		}
		JSONObject push = json.getJSONObject("localpush");
		if (push != null) {
			mLocalPushConfig = new LocalPushConfig();
			mLocalPushConfig.isalarm = "1".equals(push.getString("isalarm"));
			mLocalPushConfig.interval = push.getIntValue("interval");
			mLocalPushConfig.text = push.getString("text");
			mLocalPushConfig.id = push.getString("id");
		}
	}

	private static ArrayList<String> strings(JSONArray a) {
		if (a == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < a.size(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}
}
