/*
 * Two public strings with no logic, both null until set.
 */
package com.iflytek.http.protocol.loadconfig;

import java.io.Serializable;

/**
 * The user's profile as the business platform knows it.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mNickName;
	public String mIconUrl;
}
