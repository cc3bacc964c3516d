/*
 * Subclasses set adapterADSize and the strategy. getStrategyIncreasePosition then asks the
 * strategy how many ads come first and subtracts them from the list position.
 */
package com.iflytek.adapter;

import android.widget.BaseAdapter;

/**
 * A list adapter whose rows may be mixed with list ads (adapterADSize of them, placed by the
 * wrapper strategy); positions can be turned back into the row's number without the ads.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected int adapterADSize;
	protected AdapterWrapperStrategy mWrapperStrategy;

	public void setWrapperStrategy(AdapterWrapperStrategy strategy) {
		mWrapperStrategy = strategy;
	}

	/** The row's number among the rows, the ads before it left out. */
	public int getStrategyIncreasePosition(int position) {
		// With no strategy or no ads, list positions and row numbers are the same.
		if (mWrapperStrategy == null || adapterADSize <= 0) {
			return position;
		}
		// Example: position 25 with 3 ads gives 25 - min(3, 2) = 23.
		return position - mWrapperStrategy.getAdCountBefore(position, adapterADSize);
	}
}
