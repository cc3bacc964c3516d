/*
 * Singleton shared by the activity and the dialogs. register and unregister manage the receiver on
 * the application context, prepare and reset toggle mWaiting, and onMessage delivers at most one
 * code per prepare to the listener set by setListener.
 */
package com.iflytek.ui.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches incoming SMS while a login dialog waits for its code: the home activity registers the
 * receiver, a dialog arms it (prepare) when it asks for a code and disarms it (reset) when it
 * closes; the first 4 to 6 digit number of a message is handed to the dialog.
 */
public class LoginStateHelper {

	public interface CallerPickerListener {
		void fillRandomCode(String code);
	}

	/**
	 * Matches a run of 4 to 6 digits not joined to other digits: "code 482913, valid 5 min" yields
	 * "482913", while "1234567" yields nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private static LoginStateHelper sInstance;

	private CallerPickerListener mListener;
	private boolean mWaiting;
	private Context mContext;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			if (messages == null) {
				return;
			}
			for (SmsMessage message : messages) {
				// Stops at the first message part that delivered a code.
				if (message != null && onMessage(message.getMessageBody())) {
					return;
				}
			}
		}
	};

	public static synchronized LoginStateHelper getInstance() {
		if (sInstance == null) {
			sInstance = new LoginStateHelper();
		}
		return sInstance;
	}

	/** Listens on the application's context, once for the application. */
	public void register(Context context) {
		Context app = context.getApplicationContext();
		// Registering again with the same application context is skipped, so the receiver is
		// registered only once.
		if (mContext != app) {
			mContext = app;
			app.registerReceiver(mReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		}
	}

	public void unregister() {
		if (mContext != null) {
			mContext.unregisterReceiver(mReceiver);
			mContext = null;
		}
	}

	public void setListener(CallerPickerListener listener) {
		mListener = listener;
	}

	/** Arms the helper: the next code received goes to the listener. */
	public void prepare() {
		mWaiting = true;
	}

	public void reset() {
		mWaiting = false;
	}

	/** Takes the code out of a message body; true when it was handed to the waiting dialog. */
	public boolean onMessage(String body) {
		if (!mWaiting || mListener == null || body == null) {
			return false;
		}
		Matcher m = CODE.matcher(body);
		if (!m.find()) {
			return false;
		}
		// Disarming before the callback means later messages are ignored until prepare is called
		// again.
		mWaiting = false;
		mListener.fillRandomCode(m.group(1));
		return true;
	}
}
