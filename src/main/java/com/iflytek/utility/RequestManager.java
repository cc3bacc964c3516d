/*
 * Sends each request through HttpRequestSender and relays its result or error to the caller's
 * callback via the handler, together with the message and user object given with the request.
 * Every handle is kept until release(), which cancels them all at once.
 */
package com.iflytek.utility;

import android.os.Handler;

import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's pool of background requests (likes, reports, keyword sync). Each request carries a
 * message and a user object that come back with its callback, which runs on the handler's thread.
 */
public class RequestManager {

	public interface RequestQueueCallback {
		void onBackgroundPoolRequestCompleted(BaseResult result, int requestTypeId, String message, Object userInfo);

		void onBackgroundPoolRequestError(int errorCode, int requestTypeId, String message, Object userInfo);
	}

	private final Handler mHandler;
	private final List<RequestHandle> mHandles = new ArrayList<RequestHandle>();

	public RequestManager(Handler handler) {
		mHandler = handler;
	}

	public void addRequest(BaseRequest request, final String message, final Object userInfo,
			final RequestQueueCallback callback) {
		RequestHandle handle = HttpRequestSender.send(request, new HttpRequestListener() {
			@Override
			public void onHttpRequestCompleted(final BaseResult result, final int requestTypeId) {
				// The closure carries message and userInfo, so the sender never sees them.
				post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onBackgroundPoolRequestCompleted(result, requestTypeId, message, userInfo);
						}
					}
				});
			}

			@Override
			public void onHttpRequestError(final int errorCode, final int requestTypeId, String error) {
				post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onBackgroundPoolRequestError(errorCode, requestTypeId, message, userInfo);
						}
					}
				});
			}
		}, null, null);
		synchronized (mHandles) {
			mHandles.add(handle);
		}
	}

	/**
	 * With no handler, the callback runs right away on the sender's callback thread.
	 */
	private void post(Runnable r) {
		if (mHandler != null) {
			mHandler.post(r);
		} else {
			r.run();
		}
	}

	/**
	 * Cancels every request added so far, whether finished or not, and empties the list; the
	 * manager can still take new requests afterwards.
	 */
	public void release() {
		synchronized (mHandles) {
			for (RequestHandle handle : mHandles) {
				handle.cancel();
			}
			mHandles.clear();
		}
	}
}
