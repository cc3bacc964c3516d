/*
 * Pairs a microblog account type with a list of friends. The list starts empty, and getFriendsList
 * returns the list itself, so callers fill it in place and every holder sees the changes.
 */
package com.iflytek.http.protocol.querydymlist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The user's friends on a microblog account (type as AccountInfo's), each with whether they use the app. */
public class WeiboFriends implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Status 1: not invited, 2: invited, 3: already a user. */
	public static class WeiboFriend implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mNickName;
		public int mStatus;

		public String getNickName() {
			return mNickName;
		}

		public int getStatus() {
			return mStatus;
		}
	}

	public String mAccType;
	public List<WeiboFriend> mFriends = new ArrayList<WeiboFriend>();

	public String getAccType() {
		return mAccType;
	}

	public List<WeiboFriend> getFriendsList() {
		return mFriends;
	}
}
