/*
 * Buffers user action events in memory once start has been called and sends them as one batch on
 * submitLogs. The convenience methods only map their arguments onto the generic fields of
 * logEvent. All buffer access is synchronized on the lazily created singleton, and events logged
 * before start are dropped.
 */
package com.iflytek.ui.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.stat.StatPlatformReporter;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;
import com.iflytek.utility.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs the user's actions (where, what object, which action, at which position) and submits the
 * log to the server.
 */
public class ActionLogger {

	/** One logged action. */
	public static class Event {
		public String loc;
		public String locId;
		public String locName;
		public String objType;
		public String objId;
		public String objName;
		public String action;
		public int pos;
		public Map<String, String> extra;
		public long time;
	}

	private static ActionLogger sInstance;

	private boolean mStarted;
	private final List<Event> mEvents = new ArrayList<Event>();

	public static synchronized ActionLogger getInstance() {
		if (sInstance == null) {
			sInstance = new ActionLogger();
		}
		return sInstance;
	}

	public static void start() {
		getInstance().mStarted = true;
	}

	public synchronized void logEvent(String loc, String locId, String locName, String objType, String objId,
			String objName, String action, int pos, Map<String, String> extra) {
		if (!mStarted) {
			return;
		}
		Event e = new Event();
		e.loc = loc;
		e.locId = locId;
		e.locName = locName;
		e.objType = objType;
		e.objId = objId;
		e.objName = objName;
		e.action = action;
		e.pos = pos;
		e.extra = extra;
		// time is the wall-clock moment of logging, in milliseconds since the epoch.
		e.time = System.currentTimeMillis();
		mEvents.add(e);
	}

	/** An action on a ring of a search's results: from is where the word came from, isHot "1" for a hot word. */
	public void logSearchEvent(SearchRingAndSuitResult result, String from, String isHot, RingResItem ring,
			String pos, String action) {
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("from", from);
		extra.put("ishot", isHot);
		extra.put("searchtype", result.mSearchType);
		// The search sid and keyword become the location and the ring becomes the object. pos
		// arrives as text and is parsed by NumberUtils.parseInt.
		logEvent("search", result.mSearchSid, result.mKeyWord, "ring", ring.getId(), ring.getTitle(), action,
				NumberUtils.parseInt(pos), extra);
	}

	/** A plain action on a page: its type, what was done, and the page. */
	public void logAction(String type, String action, String page) {
		// The page fills both loc and locName, type goes into locId, and no object is set.
		logEvent(page, type, page, null, null, null, action, 0, null);
	}

	/** Uploads the events logged so far to the stat platform and starts a new batch. */
	public synchronized void submitLogs() {
		if (mEvents.isEmpty()) {
			return;
		}
		StatPlatformReporter reporter = new StatPlatformReporter();
		for (Event e : mEvents) {
			// fastjson turns each Event's public fields into a JSON object keyed by field name.
			reporter.addEvent((JSONObject) JSON.toJSON(e));
		}
		reporter.upload(null);
		// The buffer is cleared right after upload is called, whatever the upload's outcome, so
		// each event is handed over at most once.
		mEvents.clear();
	}

	/** A step of a do-it-yourself work: the source audio, the work and what was done to it. */
	public void log(String loc, String audioId, String audioName, String workId, String workUrl, String name,
			String action) {
		// Arguments map in order onto the generic fields: audioId and audioName go to locId and
		// locName, workId to objType, workUrl to objId, and name to objName.
		logEvent(loc, audioId, audioName, workId, workUrl, name, action, 0, null);
	}
}
