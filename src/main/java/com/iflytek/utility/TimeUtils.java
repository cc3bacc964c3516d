/*
 * Builds time strings and key bytes. formatNow formats the current time with a SimpleDateFormat
 * pattern in the default locale. getDateTimeStamp assembles a 14-char yyyyMMddHHmmss string from
 * android.text.format.Time using padNumber and padTwoDigits.
 */
package com.iflytek.utility;

import android.content.Context;
import android.text.format.Time;

import com.iflytek.essentialring.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 用于存放获取时间等公用的静态函数
 */
public class TimeUtils {

	private static String cache=null;
	
	public static String getTimeHms() {
		return formatNow("HHmmss");
	}

	/**
	 * Left-pads to four digits: 7 gives "0007" and 123 gives "0123".
	 */
	private static String padNumber(int number) {
		String result = "";
		if (number < 10)
			result = "000" + number;
		else if (number < 100)
			result = "00" + number;
		else if (number < 1000)
			result = "0" + number;
		else
			result = String.valueOf(number);
		return result;
	}

	public static String formatNow(String format) {
		SimpleDateFormat secFormat = new SimpleDateFormat(format);
		return secFormat.format(new Date(System.currentTimeMillis()));
	}


	/**
	 * Takes chars 2 to 4 of the first string and chars 7 to 19 of the second, 16 chars in all;
	 * shorter inputs throw StringIndexOutOfBoundsException.
	 */
	public static String extractSegment(String imei, String timeYmdhmsSSS) {
		String time1 = imei.substring(2,5);
		String time2 = timeYmdhmsSSS.substring(7,20);
		
		return time1+time2;
	}


	public static byte[] getKeyBytes(Context context, String callout) {
		return buildKeyBytes(context, callout, false);
	}
	
	public static byte[] buildKeyBytes(Context context,String identifyNum ,boolean voicekey) {
		
		byte []keyBytes;
		if (!voicekey){
			// Only the last three chars of identifyNum are used here, while the voicekey branch
			// appends all of it; getBytes uses the platform default charset.
			String key = context.getResources().getString(R.string.clientkey) + identifyNum.substring(identifyNum.length() - 3);
			keyBytes = key.getBytes();
		}else{
			String key = context.getResources().getString(R.string.calloutkey) + identifyNum;
			keyBytes = key.getBytes();
		}
		return keyBytes;
	}
	
	public static String getDateTimeStamp(){
		Time time = new Time();
		time.setToNow();

		// Time.month is zero-based, hence the +1.
		return padNumber(time.year) + padTwoDigits(time.month + 1)	+ padTwoDigits(time.monthDay) + padTwoDigits(time.hour)
				+ padTwoDigits(time.minute) + padTwoDigits(time.second);
	}

	private static String padTwoDigits(int i) {
		return i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
	}
}
