/*
 * openRing sends one request and keeps it, so cancel can stop it. onVolleyResponse clears the
 * request and sorts the reply into success, a need-to-register case, or an error message for the
 * listener.
 */
package com.iflytek.ui.bussness;

import android.content.Context;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.DiyRingtoneListener;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.openring.OpenRingRequest;

/**
 * Opens the operator services of a number in the app (104) and tells its listener, on the main
 * thread, how it went.
 */
public class OpenRingHandler implements DiyRingtoneListener, VolleyRequests.RequestListener {

	public interface OpenRingListener {
		void onDiyRingtoneSuccess(int requestTypeId, DiyRingtoneListener worker, BaseResult result);

		void onNeedRegRingtoneUser(int type, String desc);

		void onDiyTipError(String errorMsg);
	}

	private OpenRingListener mListener;
	/**
	 * Non-null only while a request is in flight.
	 */
	private VolleyRequests.ProtocolVolleyRequest mRequest;
	private Context mContext;
	/**
	 * Kept so the register callback can report the type that was requested.
	 */
	private int mType;

	public void setListener(OpenRingListener listener) {
		mListener = listener;
	}

	/**
	 * @param type 1 colour ring, 2 DIY ring, 3 both
	 * @param bizCode "0001", or "0002" for the free-flow version
	 */
	public void openRing(Context context, String caller, String ringId, int type, String bizCode, String extra) {
		mContext = context;
		mType = type;
		// A new call overwrites the stored request without cancelling the earlier one.
		mRequest = VolleyRequests.createRequest(new OpenRingRequest(caller, type, bizCode, extra), this).execute();
	}

	@Override
	public void cancel() {
		// Clearing the reference makes a repeated cancel, or a cancel after the reply, a no-op.
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestTypeId, boolean isError) {
		// Cleared before the listener runs, so a cancel made from inside a callback does nothing.
		mRequest = null;
		// With no listener, the reply is dropped.
		if (mListener == null) {
			return;
		}
		if (isError || result == null) {
			mListener.onDiyTipError(mContext.getString(R.string.network_exception_retry_later));
		} else if (result.requestSuccess()) {
			// This handler passes itself as the worker, so the listener can cancel through it.
			mListener.onDiyRingtoneSuccess(requestTypeId, this, result);
		} else if ("7010".equals(result.getReturnCode()) || "7011".equals(result.getReturnCode())
				|| "7019".equals(result.getReturnCode())) {
			// Only these three return codes ask the user to register, and they carry the type from
			// openRing with the server's description.
			mListener.onNeedRegRingtoneUser(mType, result.getReturnDesc());
		} else {
			mListener.onDiyTipError(result.getReturnDesc());
		}
	}
}
