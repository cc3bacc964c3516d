/*
 * Fixes the UserListRequest name to q_likelist and its type to 132; the user, user type and ring
 * type pass straight through.
 */
package com.iflytek.http.protocol.querylikelist;

import com.iflytek.http.protocol.queryuseractivity.UserListRequest;

/** One page of the rings a user liked (132). */
public class LikeListRequest extends UserListRequest {

	public LikeListRequest(String userId, String userType, String ringType) {
		super(userId, userType, ringType, "q_likelist", 132);
	}
}
