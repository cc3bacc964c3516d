/*
 * Fixes the UserListRequest name to q_sharelist and its type to 146, passing the user, user type
 * and ring type through.
 */
package com.iflytek.http.protocol.queryshareworklist;

import com.iflytek.http.protocol.queryuseractivity.UserListRequest;

/** One page of the works a user shared (146). */
public class QueryShareWorkListRequest extends UserListRequest {

	public QueryShareWorkListRequest(String userId, String userType, String ringType) {
		super(userId, userType, ringType, "q_sharelist", 146);
	}
}
