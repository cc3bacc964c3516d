/*
 * Turns a BaseRequest into a Volley POST: the URL comes from the request, the body from
 * buildContent encoded as UTF-8, and the reply text goes back through parseResult. A parse failure
 * becomes a Volley error. Either outcome reaches the RequestListener with the request type id and
 * an error flag.
 */
package com.iflytek.http.protocol;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.iflytek.ui.MyApplication;

import java.io.UnsupportedEncodingException;

/**
 * Wraps a BaseRequest as a Volley request. Its tag is the request type id, so a queue can cancel
 * all requests of one type; the reply reaches the listener on the main thread.
 */
public class VolleyRequests {

	public interface RequestListener {
		/**
		 * result is null whenever isError is true; requestTypeId lets one listener tell apart the
		 * replies of several requests.
		 */
		void onVolleyResponse(BaseResult result, int requestTypeId, boolean isError);
	}

	/**
	 * Created on the first getQueue call and shared by every request after it; getQueue is
	 * synchronized so two threads cannot each create a queue.
	 */
	private static RequestQueue sQueue;

	public static ProtocolVolleyRequest createRequest(BaseRequest request, RequestListener listener) {
		return new ProtocolVolleyRequest(request, listener);
	}

	static synchronized RequestQueue getQueue() {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(MyApplication.getInstance());
		}
		return sQueue;
	}

	public static class ProtocolVolleyRequest extends Request<BaseResult> {

		private final BaseRequest mRequest;
		private final RequestListener mListener;

		ProtocolVolleyRequest(BaseRequest request, RequestListener listener) {
			// No Volley error listener is passed because deliverError is overridden below and
			// reports errors itself.
			super(Method.POST, request.getUrl(), null);
			mRequest = request;
			mListener = listener;
			// With the type id as tag, the queue's cancelAll(tag) drops every pending request of
			// that type at once.
			setTag(Integer.valueOf(request.getRequestTypeId()));
			// Replies are kept out of Volley's cache, so each execute goes to the server.
			setShouldCache(false);
		}

		/** Sends this request on the app's own queue. */
		public ProtocolVolleyRequest execute() {
			getQueue().add(this);
			return this;
		}

		@Override
		public String getBodyContentType() {
			return "text/plain; charset=utf-8";
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			try {
				String content = mRequest.buildContent();
				// A null content is sent as an empty body instead of failing.
				return (content == null ? "" : content).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}

		@Override
		protected Response<BaseResult> parseNetworkResponse(NetworkResponse response) {
			try {
				// The null cache entry keeps the reply uncached; any exception from parseResult,
				// such as a malformed reply, becomes an error delivery.
				return Response.success(mRequest.parseResult(new String(response.data, "UTF-8")), null);
			} catch (Exception e) {
				return Response.error(new VolleyError(e));
			}
		}

		@Override
		protected void deliverResponse(BaseResult result) {
			if (mListener != null) {
				mListener.onVolleyResponse(result, mRequest.getRequestTypeId(), false);
			}
		}

		@Override
		public void deliverError(VolleyError error) {
			if (mListener != null) {
				// The VolleyError itself is dropped: the listener learns only that the request
				// failed, with a null result.
				mListener.onVolleyResponse(null, mRequest.getRequestTypeId(), true);
			}
		}
	}
}
