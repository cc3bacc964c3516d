/*
 * At most one of the two is called per request, and neither after the request's handle was
 * cancelled.
 */
package com.iflytek.http.protocol;

/**
 * Receives the outcome of a request sent with HttpRequestSender, on the sender's worker thread.
 */
public interface HttpRequestListener {

	void onHttpRequestCompleted(BaseResult result, int requestTypeId);

	void onHttpRequestError(int errorCode, int requestTypeId, String message);
}
