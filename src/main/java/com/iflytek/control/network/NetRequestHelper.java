/*
 * Wraps HttpRequestSender for one outstanding match-word query at a time. Each call cancels the
 * stored handle, sends the new request and keeps its handle. The sender calls back on its worker
 * thread, and each outcome is posted to the main looper, where the listener gets either the parsed
 * result or a code and message.
 */
package com.iflytek.control.network;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.querysearchmatchword.QuerySearchMatchWordRequest;
import com.iflytek.http.protocol.querysearchmatchword.QuerySearchMatchWordResult;
import com.iflytek.ui.MyApplication;

/**
 * Asks the server for the suggestions of a typed text. A new request cancels the one before it;
 * the listener hears on the main thread.
 */
public class NetRequestHelper {

	public interface NetWorkListener {
		void onNetWorkComplte(QuerySearchMatchWordResult result);

		void onNetWorkError(String errorCode, String err);
	}

	/**
	 * Bound to the main looper, so listener calls run on the UI thread whatever thread sends.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private RequestHandle mHandle;

	public void requestMatchWords(String keyWord, final NetWorkListener listener) {
		// Marks the earlier request cancelled; HttpRequestSender checks that flag before calling
		// its listener, so an older reply not yet delivered is dropped.
		cancel();
		mHandle = HttpRequestSender.send(new QuerySearchMatchWordRequest(keyWord), new HttpRequestListener() {
			@Override
			public void onHttpRequestCompleted(final BaseResult result, int requestTypeId) {
				// The sender calls this on its worker thread; posting moves the listener call to
				// the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A reply the server marks with a code other than "0000" goes to
						// onNetWorkError with that code and description.
						if (result.requestSuccess()) {
							listener.onNetWorkComplte((QuerySearchMatchWordResult) result);
						} else {
							listener.onNetWorkError(result.getReturnCode(), result.getReturnDesc());
						}
					}
				});
			}

			@Override
			public void onHttpRequestError(final int errorCode, int requestTypeId, final String message) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Transport or parse failures carry HttpRequestSender's numeric code,
						// turned into text here.
						listener.onNetWorkError(String.valueOf(errorCode), message);
					}
				});
			}
		}, keyWord, MyApplication.getInstance());
	}

	/**
	 * Calling this with nothing outstanding does nothing.
	 */
	public void cancel() {
		if (mHandle != null) {
			mHandle.cancel();
			mHandle = null;
		}
	}
}
