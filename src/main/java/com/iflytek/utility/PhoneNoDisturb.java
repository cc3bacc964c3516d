/*
 * Holds a named quiet window as hour and minute pairs plus an on switch, and tests times of day
 * against it in minutes since midnight.
 */
package com.iflytek.utility;

import java.io.Serializable;

/**
 * The quiet window of the phone: from start hour:minute to end hour:minute (it may pass
 * midnight). While mWorking is on, the player stays silent in the window and incoming SMS are
 * watched.
 */
public class PhoneNoDisturb implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mName;
	public int mStartHour;
	public int mStartMinute;
	public int mEndHour;
	public int mEndMinute;
	public boolean mWorking;

	public PhoneNoDisturb(String name, int startHour, int startMinute, int endHour, int endMinute) {
		mName = name;
		mStartHour = startHour;
		mStartMinute = startMinute;
		mEndHour = endHour;
		mEndMinute = endMinute;
	}

	/** Whether the given time of day (hour, minute) falls in the window. */
	public boolean isInWindow(int hour, int minute) {
		int t = hour * 60 + minute;
		int start = mStartHour * 60 + mStartMinute;
		int end = mEndHour * 60 + mEndMinute;
		// For a 22:00-07:00 window, start is 1320 and end is 420, so 23:30 (1410) is inside and
		// 12:00 (720) is outside. The end minute is exclusive, and equal start and end never
		// match.
		return start <= end ? t >= start && t < end : t >= start || t < end;
	}
}
