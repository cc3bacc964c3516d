/*
 * Creates a new HomeAdManager on each call when AppConfig allows ads, and sets the context as its
 * listener when the context implements AdListener.
 */
package com.iflytek.utility;

import android.content.Context;

import com.iflytek.ads.AdListener;
import com.iflytek.ads.HomeAdManager;
import com.iflytek.config.AppConfig;

/**
 * Gives the ad manager of an ad slot, or null when the build shows no ads (function_config).
 * A context that is an AdListener hears how the slot's load ends.
 */
public class AdConfigHelper {

	/** Broadcast when the ad settings change. */
	public static final String ACTION_AD_CONFIG_CHANGED = "com.iflytek.ringdiy.ad_config_changed";

	/** The list-ad slot a list asks its ads for. */
	public static String getAdSlot(String adSlot) {
		// Returns the slot unchanged.
		return adSlot;
	}

	public static HomeAdManager getAdHelper(Context context, String adSlot) {
		// Callers must handle null, which is the result whenever ads are off.
		if (!AppConfig.getInstance(context).isAdEnabled()) {
			return null;
		}
		// Nothing is cached, so each call builds a separate manager.
		HomeAdManager manager = new HomeAdManager(context, adSlot);
		if (context instanceof AdListener) {
			manager.setAdListener((AdListener) context);
		}
		return manager;
	}
}
