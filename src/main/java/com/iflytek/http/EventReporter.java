/*
 * Holds one static context between init and release. While it is set, report builds a one-off
 * request and sends it without a listener. After release, reports are dropped silently.
 */
package com.iflytek.http;

import android.content.Context;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.HttpRequestSender;

/**
 * Reports events of the app to the server in the background. Set up when the application starts,
 * released when the home screen goes away.
 */
public class EventReporter {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
	}

	public static void release() {
		sContext = null;
	}

	/** Tells the server that a request of this type timed out or was given up; nothing comes back. */
	public static void report(final int requestTypeId) {
		// Before init or after release there is no context, so the report is skipped.
		if (sContext == null) {
			return;
		}
		BaseRequest request = new BaseRequest() {
			{
				// Server handler name; the type id of the reported request is added below as
				// parameter "type".
				mRequestName = "report_event";
			}

			@Override
			public ProtocolParams getParams() {
				ProtocolParams params = super.getParams();
				params.addParam("type", String.valueOf(requestTypeId));
				return params;
			}
		};
		// No listener and no key: the reply or error is discarded by HttpRequestSender.
		HttpRequestSender.send(request, null, null, sContext);
	}
}
