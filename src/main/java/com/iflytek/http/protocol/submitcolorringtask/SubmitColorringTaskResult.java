/*
 * Reads the task id and three polling numbers after the base fields; each number becomes 0 through
 * getIntValue when absent, and the id stays null.
 */
package com.iflytek.http.protocol.submitcolorringtask;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

/** The accepted task (162): how often and how many times to poll its status, from when. */
public class SubmitColorringTaskResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private String mTaskId;
	private int mTimeInterval;
	private int mStartTime;
	private int mQueryCount;

	public String getTaskId() {
		return mTaskId;
	}

	/** Seconds between two status polls. */
	public int getTimeInterval() {
		return mTimeInterval;
	}

	/** Seconds before the first poll. */
	public int getStartTime() {
		return mStartTime;
	}

	/**
	 * A reply with querycount 0 or without it gives 0 here, the same as an explicit zero.
	 */
	public int getQueryCount() {
		return mQueryCount;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		mTaskId = json.getString("taskid");
		mTimeInterval = json.getIntValue("timeinterval");
		mStartTime = json.getIntValue("starttime");
		mQueryCount = json.getIntValue("querycount");
	}
}
