/*
 * Keeps a locked list of JSON events and uploads them in one POST on a new thread. upload
 * snapshots the count and body under the lock and posts the body to the URL of the subclass's
 * request. After a successful reply it removes that many events from the front, so events added
 * during the upload stay queued.
 */
package com.iflytek.http.protocol.evtstat;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.RequestHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Events queued for a stat server. A subclass says where they go (createRequest, a BaseRequest
 * that is also the handle of the upload) and what is sent (getContent); upload posts them and
 * drops the ones the server took.
 */
public abstract class BaseEventStat {

	protected String requestName;
	protected int requestType;
	protected final List<JSONObject> eventList = new ArrayList<JSONObject>();

	public abstract RequestHandle createRequest();

	public abstract String getContent();

	public abstract boolean isCacheable();

	public synchronized void addEvent(JSONObject event) {
		eventList.add(event);
	}

	/** Posts the queued events on a worker thread; the listener hears the server's reply. */
	public RequestHandle upload(final HttpRequestListener listener) {
		final RequestHandle handle = createRequest();
		// createRequest must return a BaseRequest; any other RequestHandle fails this cast with
		// ClassCastException before anything is sent.
		final BaseRequest request = (BaseRequest) handle;
		final int sent;
		final String body;
		// Count and body are read under the same lock, so no addEvent can land between them and
		// the count matches what getContent saw.
		synchronized (this) {
			sent = eventList.size();
			body = getContent();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseResult result = null;
				String error = null;
				try {
					// IOException and runtime errors both leave result null, which the listener
					// hears as ERROR_NETWORK with the exception's message.
					result = request.parseResult(HttpRequestSender.post(request.getUrl(), body));
				} catch (IOException e) {
					error = e.getMessage();
				} catch (RuntimeException e) {
					error = e.getMessage();
				}
				if (result != null && result.requestSuccess()) {
					synchronized (BaseEventStat.this) {
						// Only the first sent events go: if 5 were sent and 2 were added
						// meanwhile, the list shrinks from 7 to 2, and those 2 wait for the next
						// upload.
						eventList.subList(0, sent).clear();
					}
				}
				// Events are removed even without a listener; the listener is called on this
				// worker thread, not the caller's.
				if (listener == null) {
					return;
				}
				if (result == null) {
					listener.onHttpRequestError(HttpRequestSender.ERROR_NETWORK, requestType, error);
				} else {
					listener.onHttpRequestCompleted(result, requestType);
				}
			}
		}).start();
		return handle;
	}
}
