/*
 * Fixes the UserListRequest name to q_makelist and its type to 131; the user, user type and ring
 * type pass straight through.
 */
package com.iflytek.http.protocol.querymyringwork;

import com.iflytek.http.protocol.queryuseractivity.UserListRequest;

/** One page of the works a user made (131). */
public class MakeListRequest extends UserListRequest {

	public MakeListRequest(String userId, String userType, String ringType) {
		super(userId, userType, ringType, "q_makelist", 131);
	}
}
