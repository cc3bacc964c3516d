/*
 * Reads the stopquery flag and turns every tasks entry into a TaskItem. Each item's helpers derive
 * its running state and kind from the raw status and type strings.
 */
package com.iflytek.http.protocol.querytaskstatus;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The tasks of a number and whether the server wants the polling to stop ("stopquery" = "1"). */
public class QueryTaskStatusResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	/** One task: status "2" while it runs, "0" done, "1" failed; type "1" colour ring, "2" DIY ring. */
	public static class TaskItem implements Serializable {

		private static final long serialVersionUID = 1L;

		public static final String STATUS_RUNNING = "2";

		public String mTaskId;
		public String mCaller;
		public String mTaskStatus;
		public String mTaskType;
		public String mTaskDesc;

		/** The id of the task's notification. */
		public int getNotifyId() {
			// The same task id always gives the same number, and a task without an id gets 0.
			return mTaskId == null ? 0 : mTaskId.hashCode();
		}

		/**
		 * Any status other than "2", null included, counts as stopped.
		 */
		public boolean isStop() {
			return !STATUS_RUNNING.equals(mTaskStatus);
		}

		/**
		 * True for a running task of any type but "2", so a null or unknown type counts as a
		 * colour-ring opening. openingDiyRing mirrors this for any type but "1", so a running task
		 * with a null type makes both true.
		 */
		public boolean openingRing() {
			return !isStop() && !"2".equals(mTaskType);
		}

		public boolean openingDiyRing() {
			return !isStop() && !"1".equals(mTaskType);
		}
	}

	private final List<TaskItem> mTaskList = new ArrayList<TaskItem>();
	private boolean mStopQuery;

	public List<TaskItem> getTaskList() {
		return mTaskList;
	}

	public boolean isStopQuery() {
		return mStopQuery;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Only the exact string "1" stops polling; a missing key leaves mStopQuery false.
		mStopQuery = "1".equals(json.getString("stopquery"));
		JSONArray tasks = json.getJSONArray("tasks");
		if (tasks != null) {
			for (int i = 0; i < tasks.size(); i++) {
				JSONObject o = tasks.getJSONObject(i);
				TaskItem item = new TaskItem();
				item.mTaskId = o.getString("taskid");
				item.mCaller = o.getString("caller");
				item.mTaskStatus = o.getString("status");
				item.mTaskType = o.getString("type");
				item.mTaskDesc = o.getString("desc");
				mTaskList.add(item);
			}
		}
	}
}
