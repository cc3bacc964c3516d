// Stand-in for the ad SDK wrapper's AdCallback: told when a requested ad slot has no ad.
package com.iflytek.ads;

public interface AdCallback {
	void onNoAd(String adSlot);
}
