package com.iflytek.http.protocol.queryconfigs;

import com.iflytek.http.protocol.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The client settings the server sends: the service QQ groups and phone numbers, and the local
 * reminder (how often, its text and the page it opens).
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

	public ArrayList<String> mQQList;
	public String mQQSep;
	public ArrayList<String> mCallerList;
	public LocalPushConfig mLocalPushConfig;
}
