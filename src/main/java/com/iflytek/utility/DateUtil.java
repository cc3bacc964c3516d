/*
 * Formats and compares times for display. Every pattern is read with Locale.US and every time uses
 * the default time zone.
 */
package com.iflytek.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them.
 */
public class DateUtil {

	/** An id made from the current time (seconds), for one-off notifications. */
	public static int getCurrentTimeId() {
		// Reduces the seconds since the epoch modulo Integer.MAX_VALUE, so the cast never
		// overflows and the id is never negative.
		return (int) (System.currentTimeMillis() / 1000 % Integer.MAX_VALUE);
	}

	/** Now as "yyyy-MM-dd HH:mm". */
	public static String formatNow() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	/** True when the time (ms) falls on today. */
	public static boolean isSameDay(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		// Compares the year and the day of year in the local calendar, so 23:59 and 00:01 the next
		// morning count as different days.
		return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	/** A time given in the pattern shown as a date ("yyyy-MM-dd"); a time not in the pattern is shown as given. */
	public static String formatDate(String pattern, String time) {
		// A time that does not parse in the pattern is returned unchanged instead of throwing.
		try {
			Date date = new SimpleDateFormat(pattern, Locale.US).parse(time);
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	/** Minutes from the time (in the pattern) until now. */
	public static long getElapsedMinutes(String pattern, String time) throws ParseException {
		Date date = new SimpleDateFormat(pattern, Locale.US).parse(time);
		// Integer division truncates toward zero, so 119 seconds gives 1; a time in the future
		// gives a negative count.
		return (System.currentTimeMillis() - date.getTime()) / 60000;
	}

	/** The time (milliseconds) in the pattern. */
	public static String formatDate(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	/** Now in the pattern. */
	public static String formatDate(String pattern) {
		return formatDate(pattern, System.currentTimeMillis());
	}
}
