/*
 * Shuts down a Volley queue that a screen owns.
 */
package com.iflytek.ui.helper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Ends a screen's own Volley queue: every request in it is cancelled and the queue stops.
 */
public class RequestCanceller {

	public static void release(RequestQueue queue) {
		// A filter that accepts every request cancels all of them, queued or in flight, before
		// stop halts the queue's dispatcher threads.
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		queue.stop();
	}
}
