/*
 * Parses one page of system messages. Each messages entry becomes a wrapper that holds its type,
 * its start date and a SystemPushMessage with title, description, kind and url. The page count and
 * the hasmore flag are read beside the inherited paging fields, and hasMore answers from that flag
 * alone. A message's url decides whether getActivityIntent can open it in WebViewActivity.
 */
package com.iflytek.http.protocol.querysyspushmsg;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.ui.WebViewActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of system push messages, newest first.
 */
public class QuerySysPushMsgResult extends BasePageResult {

	private static final long serialVersionUID = 1L;

	/** What a message points at. */
	public static class MetaData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mUrl;
	}

	/** A message: a web page to open, or (kind "2") an app to download from its url. */
	public static class SystemPushMessage implements Serializable {
		private static final long serialVersionUID = 1L;

		public String mTitle;
		public String mDescription;
		public String mKind;
		public MetaData mMetaData = new MetaData();

		/**
		 * True only for kind "2"; a null kind counts as a web page.
		 */
		public boolean isNotification() {
			return "2".equals(mKind);
		}

		/** The screen the message opens; null when it points at nothing. */
		public Intent getActivityIntent(Context context, String from, String messageType) {
			if (mMetaData.mUrl == null || mMetaData.mUrl.length() == 0) {
				return null;
			}
			// The intent carries the url, the message title and the caller's from value as extras
			// for WebViewActivity.
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", mMetaData.mUrl);
			intent.putExtra("title", mTitle);
			intent.putExtra("from", from);
			return intent;
		}
	}

	/**
	 * Pairs one message with the type and start date read from the same reply entry.
	 */
	public static class BaiduSystemPushMessageWrapper implements Serializable {
		private static final long serialVersionUID = 1L;

		public SystemPushMessage mMessage;
		public String mMessageType;
		public String mStartDate;

		/** The day the message was sent, "yyyy-MM-dd". */
		public String getFormatStartDate() {
			// Keeps the first ten characters, which hold the day part. Null or shorter values come
			// back unchanged: a 19-character value shrinks to 10, while an 8-character one stays
			// 8.
			return mStartDate == null || mStartDate.length() < 10 ? mStartDate : mStartDate.substring(0, 10);
		}

		/**
		 * A wrapper without a message gives a null title and a null description instead of
		 * throwing.
		 */
		public String getTitle() {
			return mMessage == null ? null : mMessage.mTitle;
		}

		public String getDescription() {
			return mMessage == null ? null : mMessage.mDescription;
		}
	}

	public ArrayList<BaiduSystemPushMessageWrapper> mMessageList = new ArrayList<BaiduSystemPushMessageWrapper>();
	private int mPageCount;
	private String mHasMore;

	public boolean isEmpty() {
		return mMessageList.isEmpty();
	}

	public int getPageCount() {
		return mPageCount;
	}

	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}

	/**
	 * Writes the inherited page size; parse itself never sets it.
	 */
	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public String getHasMore() {
		return mHasMore;
	}

	public void setHasMore(String hasMore) {
		mHasMore = hasMore;
	}

	/**
	 * Only the exact string "1" counts, so a missing or different hasmore value reads as no
	 * further page.
	 */
	@Override
	public boolean hasMore() {
		return "1".equals(mHasMore);
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// getIntValue yields 0 when pagecount is absent.
		mPageCount = json.getIntValue("pagecount");
		mHasMore = json.getString("hasmore");
		JSONArray list = json.getJSONArray("messages");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				JSONObject o = list.getJSONObject(i);
				BaiduSystemPushMessageWrapper w = new BaiduSystemPushMessageWrapper();
				w.mMessageType = o.getString("type");
				w.mStartDate = o.getString("startdate");
				w.mMessage = new SystemPushMessage();
				w.mMessage.mTitle = o.getString("title");
				w.mMessage.mDescription = o.getString("description");
				w.mMessage.mKind = o.getString("kind");
				w.mMessage.mMetaData.mUrl = o.getString("url");
				mMessageList.add(w);
			}
		}
	}
}
