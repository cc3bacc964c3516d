// Stand-in for the ad SDK wrapper's HomeAdManager: no ad is ever available. A load reports failure to
// the listener and the callback (on the main thread); show shows nothing.
package com.iflytek.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HomeAdManager {

	public static final int ERROR_NO_AD = -1;

	private final String adSlot;
	private AdListener adListener;

	public HomeAdManager(Context context, String adSlot) {
		this.adSlot = adSlot;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(Context context, final AdCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onADLoadFailed(ERROR_NO_AD, "no ad");
				}
				if (callback != null) {
					callback.onNoAd(adSlot);
				}
			}
		});
	}

	/** Shows the slot's ad if one is loaded; none ever is, so false. */
	public boolean showAd(Context context, String adSlot) {
		return false;
	}

	public void closeAd(String adSlot, String closeType) {
	}
}
