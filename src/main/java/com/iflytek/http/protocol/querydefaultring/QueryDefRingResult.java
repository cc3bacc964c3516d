/*
 * Adds no parsing of its own, so mDefaultRingInfo is only set by code that assigns it directly and
 * is null otherwise; reading it needs a null check.
 */
package com.iflytek.http.protocol.querydefaultring;

import com.iflytek.http.protocol.BaseResult;

import java.io.Serializable;

/**
 * The user's default colour ring.
 */
public class QueryDefRingResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	/** The default ring: its id and title. */
	public static class DefaultRingInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mRingId;
		public String mRingName;
	}

	public DefaultRingInfo mDefaultRingInfo;
}
