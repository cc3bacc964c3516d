/*
 * Wraps four raw string fields and turns the flag-like ones into booleans by exact string match,
 * so null or any unexpected value reads as false.
 */
package com.iflytek.http.protocol.loadconfig;

import java.io.Serializable;

/**
 * The colour-ring business of the user's number: the province it belongs to and whether opening
 * it is free there.
 */
public class RingBusinessInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mProvince;
	public String mCRingFree;
	/** "1": opening the DIY ring asks the user to confirm once more. */
	public String mOrderDiyConf;
	/** The access points whose data the free-flow pack covers: "1" NET only, "2" WAP only, "3" both. */
	public String mFreeFlowApn;

	public String getProvince() {
		return mProvince;
	}

	public String getOrderdiyconf() {
		return mOrderDiyConf;
	}

	public boolean isCRingFree() {
		// Only exactly "1" counts as free; "0", null or "true" all give false.
		return "1".equals(mCRingFree);
	}

	/**
	 * The three APN checks exclude each other: "3" makes this true and both only-checks false.
	 */
	public boolean isSupFreeFlowAllApn() {
		return "3".equals(mFreeFlowApn);
	}

	public boolean isOnlySupFreeFlowNet() {
		return "1".equals(mFreeFlowApn);
	}

	public boolean isOnlySupFreeFlowWap() {
		return "2".equals(mFreeFlowApn);
	}
}
