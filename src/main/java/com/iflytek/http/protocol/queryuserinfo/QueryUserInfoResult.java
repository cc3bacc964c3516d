/*
 * Adds nothing to LoginResult, so the 118 reply is parsed exactly as a login reply.
 */
package com.iflytek.http.protocol.queryuserinfo;

import com.iflytek.http.protocol.login.LoginResult;

/** The account refreshed by 118; it reads like a login reply. */
public class QueryUserInfoResult extends LoginResult {

	private static final long serialVersionUID = 1L;
}
