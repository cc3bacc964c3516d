/*
 * Serializable holders for user messages. Each wrapper joins a message text, the sender's name and
 * picture, a creation time and a read flag, and the result keeps the wrappers in a list.
 */
package com.iflytek.http.protocol.queryusermsg;

import com.iflytek.http.protocol.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The messages pushed to the user: each with its text, its sender and whether it was read. */
public class QueryUserPushMsgResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public static class PushMessage implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mDescription;
	}

	public static class SendAuthor implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mUserName;
		public String mUserPic;
	}

	public static class BaiduUserPushMessageWrapper implements Serializable {
		private static final long serialVersionUID = 1L;
		public PushMessage mMessage;
		public SendAuthor mSendAuthor;
		public String mCreatedTime;
		/**
		 * Defaults to false, so a wrapper counts as unread until set.
		 */
		public boolean mIsRead;
	}

	public List<BaiduUserPushMessageWrapper> mMessages = new ArrayList<BaiduUserPushMessageWrapper>();
}
