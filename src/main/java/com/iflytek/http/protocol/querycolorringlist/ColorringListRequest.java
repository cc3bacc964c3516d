/*
 * Passes the user id, user type and ring type to UserListRequest together with this request's name
 * and type id, so all parameters and parsing come from that class.
 */
package com.iflytek.http.protocol.querycolorringlist;

import com.iflytek.http.protocol.queryuseractivity.UserListRequest;

/** One page of a user's colour rings (137). */
public class ColorringListRequest extends UserListRequest {

	public ColorringListRequest(String userId, String userType, String ringType) {
		super(userId, userType, ringType, "q_colorringlist", 137);
	}
}
