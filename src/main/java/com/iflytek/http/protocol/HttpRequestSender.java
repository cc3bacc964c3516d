/*
 * Each send puts one task on a shared cached pool and returns a handle whose cancel only sets a
 * flag. The task posts the body, retrying up to the request's try count, then parses the reply.
 * The outcome goes to the listener on the worker thread: a network error, a parse error, or the
 * tagged result. A cancelled request or a null listener gets no call.
 */
package com.iflytek.http.protocol;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request on a worker thread and hands the parsed reply, or the error, to its listener on
 * that thread. The key names the request for the caller (its body, cache key or type id); the tag
 * is put on the result.
 */
public class HttpRequestSender {

	public static final int ERROR_NETWORK = -1;
	public static final int ERROR_PARSE = -2;

	/**
	 * A cached pool makes a thread for each request running at once and reuses idle ones.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	public static RequestHandle send(BaseRequest request, HttpRequestListener listener, Object key, Context context) {
		return send(request, listener, key, context, null);
	}

	public static RequestHandle send(final BaseRequest request, final HttpRequestListener listener, Object key,
			Context context, final Object tag) {
		final Handle handle = new Handle();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				IOException error = null;
				// Stops at the first body received or at cancel; with try count 3 and two failures
				// the third attempt still runs.
				for (int i = 0; i < Math.max(1, request.getTryTimes()) && body == null && !handle.cancelled; i++) {
					try {
						body = post(request.getUrl(), request.buildContent());
					} catch (IOException e) {
						error = e;
					}
				}
				// Cancel cannot stop a post in flight; it only prevents the listener call here.
				if (handle.cancelled || listener == null) {
					return;
				}
				// Only the last failure's message is passed on; the message is null if no attempt
				// ran.
				if (body == null) {
					listener.onHttpRequestError(ERROR_NETWORK, request.getRequestTypeId(),
							error == null ? null : error.getMessage());
					return;
				}
				BaseResult result;
				try {
					result = request.parseResult(body);
				} catch (RuntimeException e) {
					listener.onHttpRequestError(ERROR_PARSE, request.getRequestTypeId(), e.getMessage());
					return;
				}
				// Set after parsing, so the tag is on every result the listener receives.
				result.setTag(tag);
				listener.onHttpRequestCompleted(result, request.getRequestTypeId());
			}
		});
		return handle;
	}

	/** Posts the body as UTF-8 and returns the reply's text. */
	public static String post(String url, String content) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
		try {
			OutputStream out = conn.getOutputStream();
			// A null body is sent as empty.
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			out.close();
			// Any status other than 200 throws, so the send loop counts it as a failed attempt and
			// retries.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs on success and on failure, so every attempt releases its connection.
			conn.disconnect();
		}
	}

	private static class Handle implements RequestHandle {
		/**
		 * volatile because cancel is called from the caller's thread while the worker reads the
		 * flag.
		 */
		volatile boolean cancelled;

		@Override
		public void cancel() {
			cancelled = true;
		}
	}
}
