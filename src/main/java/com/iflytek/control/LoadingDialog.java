/*
 * A wait dialog whose timeout runs on a main-looper handler. show() cancels any pending timeout
 * and posts a new one when the timeout is positive. restartTimeout does the same without showing
 * the dialog again, and dismiss cancels it. When the timeout fires, the listener gets onTimeout
 * with the request type id, but only while the dialog is still showing.
 */
package com.iflytek.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.essentialring.R;

/**
 * The "please wait" dialog shown while a request runs. With a timeout set, its listener hears
 * onTimeout (with the request type id the dialog waits for) when the time passes while it shows.
 */
public class LoadingDialog extends Dialog {

	public interface WaitDialogListener {
		void onTimeout(LoadingDialog dialog, int requestTypeId);
	}

	private static final int DEFAULT_TIMEOUT = 30000;

	/** The wait, in milliseconds, a request gets before its dialog gives up. */
	public static int getDefaultTimeout() {
		return DEFAULT_TIMEOUT;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final TextView mText;
	private WaitDialogListener mListener;
	private int mTimeout;
	/**
	 * This stays -1 until setRequestTypeId is called and is passed unchanged to onTimeout.
	 */
	private int mRequestTypeId = -1;

	private final Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// The isShowing check skips a timeout that fires after the dialog was hidden without
			// dismiss, because only dismiss removes the callback.
			if (isShowing() && mListener != null) {
				mListener.onTimeout(LoadingDialog.this, mRequestTypeId);
			}
		}
	};

	public LoadingDialog(Context context) {
		// -1 selects the default loading text.
		this(context, -1);
	}

	/** messageRes: the text shown; 0 or less shows the default one. */
	public LoadingDialog(Context context, int messageRes) {
		super(context, R.style.MyDialog_Theme);
		setContentView(R.layout.loading_dlg);
		mText = (TextView) findViewById(R.id.loading_text);
		setMessageRes(messageRes);
	}

	public void setMessageRes(int messageRes) {
		mText.setText(messageRes > 0 ? messageRes : R.string.loading_wait);
	}

	public void setWaitDialogListener(WaitDialogListener listener) {
		mListener = listener;
	}

	/** Milliseconds until onTimeout; 0 or less for none. */
	public void setTimeout(int timeout) {
		// The new value takes effect at the next show(); a timeout already pending keeps its old
		// length.
		mTimeout = timeout;
	}

	/** Starts the timeout again from now, with the given length. */
	public void restartTimeout(int timeout) {
		mTimeout = timeout;
		mHandler.removeCallbacks(mTimeoutRunnable);
		if (mTimeout > 0) {
			mHandler.postDelayed(mTimeoutRunnable, mTimeout);
		}
	}

	public void setRequestTypeId(int requestTypeId) {
		mRequestTypeId = requestTypeId;
	}

	public int getRequestTypeId() {
		return mRequestTypeId;
	}

	@Override
	public void show() {
		super.show();
		mHandler.removeCallbacks(mTimeoutRunnable);
		if (mTimeout > 0) {
			mHandler.postDelayed(mTimeoutRunnable, mTimeout);
		}
	}

	@Override
	public void dismiss() {
		mHandler.removeCallbacks(mTimeoutRunnable);
		super.dismiss();
	}
}
