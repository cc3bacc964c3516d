// Stand-in for the ad SDK wrapper's AdListener: told how an ad load ended.
package com.iflytek.ads;

import android.view.View;

public interface AdListener {
	void onADLoadSuccess(View adView);

	void onADLoadFailed(int errorCode, String errorMessage);

	void onADClose();
}
