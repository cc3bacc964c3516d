/*
 * submitTask sends the request, and the network layer calls back onVolleyResponse with the result.
 * On success the result is cached first and then handed to the listener; every other outcome
 * reaches the listener as an error message.
 */
package com.iflytek.ui.bussness;

import android.content.Context;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskRequest;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;

/**
 * Submits a colour-ring task (162): the operator opens the service and sets the ring later; the
 * accepted task's polling plan is kept for the status query.
 */
public class ColorRingTaskSubmitter implements VolleyRequests.RequestListener {

	public interface TaskResultListener {
		void onSuccess(SubmitColorringTaskResult result);

		void onError(String errorMsg);
	}

	private TaskResultListener mListener;
	/**
	 * Kept only to load the network error string when the reply comes back.
	 */
	private Context mContext;

	public void setTaskResultListener(TaskResultListener listener) {
		mListener = listener;
	}

	/** @param type 1 colour ring, 2 DIY ring, 3 both */
	public void submitTask(Context context, int type, String caller, String ringId, String ringName, String extra,
			boolean autoOpen, String bizCode) {
		mContext = context;
		VolleyRequests.createRequest(new SubmitColorringTaskRequest(type, caller, ringId, ringName, extra, autoOpen,
				bizCode), this).execute();
	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestTypeId, boolean isError) {
		// With no listener, the reply is dropped entirely, including the cache save for a
		// successful submit.
		if (mListener == null) {
			return;
		}
		if (isError || result == null) {
			// A transport error and a null result both map to the same generic retry message.
			mListener.onError(mContext.getString(R.string.network_exception_retry_later));
		} else if (result.requestSuccess()) {
			// Saving comes before the callback, so the listener can already read the cached plan.
			CacheForEverHelper.saveSubmitResult((SubmitColorringTaskResult) result);
			mListener.onSuccess((SubmitColorringTaskResult) result);
		} else {
			// A server-side failure passes on the server's own description.
			mListener.onError(result.getReturnDesc());
		}
	}
}
