/*
 * Both overloads turn an event into one LogUtil line tagged StatisticsUtil. The map form appends
 * the map's toString, so the values appear as {key=value, ...} after the id.
 */
package com.iflytek.utility;

import android.content.Context;

/**
 * Counts a named user event; the events are only logged here (the analytics service is a
 * stand-in).
 */
public class StatisticsUtil {

	public static void onEvent(Context context, String eventId) {
		LogUtil.log("StatisticsUtil", eventId);
	}

	public static void onEvent(Context context, String eventId, java.util.Map<String, String> values) {
		LogUtil.log("StatisticsUtil", eventId + " " + values);
	}
}
