/*
 * Holds two raw permission strings; nothing here interprets them, so callers compare the values.
 */
package com.iflytek.http.protocol.loadconfig;

import java.io.Serializable;

/**
 * What the user's number may do with rings: set a colour ring, open DIY.
 */
public class BusinessPermission implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mRingtone;
	public String mDiyRing;
}
