/*
 * Passes the text to the default SmsManager as a single message with no sent or delivery
 * PendingIntents, so no result comes back.
 */
package com.iflytek.utility;

import android.content.Context;
import android.telephony.SmsManager;

/** Sends a text message through the phone's SMS service (scAddress null: the default centre). */
public class SmsUtil {

	public static void sendSms(Context context, String scAddress, String text, String number) {
		SmsManager.getDefault().sendTextMessage(number, scAddress, text, null, null);
	}
}
