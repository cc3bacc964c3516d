/*
 * Works out ad placement from a list position alone and keeps no state.
 */
package com.iflytek.adapter;

/**
 * Where list ads go between the rows of a list: one after every AD_INTERVAL rows.
 */
public class AdapterWrapperStrategy {

	public static final int AD_INTERVAL = 10;

	/** How many of the first adSize ads come before the given list position. */
	public int getAdCountBefore(int position, int adSize) {
		// Each group of AD_INTERVAL + 1 = 11 positions holds one ad: position 25 gives 25 / 11 =
		// 2, capped at adSize.
		return Math.min(adSize, position / (AD_INTERVAL + 1));
	}
}
