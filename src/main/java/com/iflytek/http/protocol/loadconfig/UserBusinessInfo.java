/*
 * Holds the number's business state as raw strings plus nested ring, permission, default-ring and
 * user-info objects, and derives booleans from the strings. Status checks match exact values, so
 * null means no status, while the two enable flags count as on unless exactly "0". LoginResult and
 * OpenRingResult build it from a reply's business object.
 */
package com.iflytek.http.protocol.loadconfig;

import com.iflytek.http.protocol.querydefaultring.QueryDefRingResult;

import java.io.Serializable;

/**
 * The business state of the user's number: colour-ring status ("1" user), DIY status ("1" paid,
 * "2" free, "0" none), fees, the permission, and what opening the colour ring takes.
 */
public class UserBusinessInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mCaller;
	public String mRingStatus;
	public String mDiyRingStatus;
	public String mDiyFee;
	public String mFreeFlowFee;
	public String mOpenDiyRingFeeInfo;
	public String mOpenRingtoneFeeInfo;
	public String mOpenRingtoneType;
	public String mOpenRingtoneTypeDesc;
	public String mUserIconUrl;
	/**
	 * Defaults to "1", so a reply that omits the flag leaves opening DIY allowed; only "0" turns
	 * it off in isCanOpenDiyRing.
	 */
	public String mCanOpenDiyRing = "1";
	/**
	 * Follows the same default-on rule as mCanOpenDiyRing, read by isRingtoneEnable.
	 */
	public String mRingtoneEnable = "1";
	public String mSupportFreeFlowFee;
	/**
	 * These four nested objects are null until a setter fills them, so callers check before use.
	 */
	private RingBusinessInfo mBusinessInfo;
	private BusinessPermission mPermission;
	private QueryDefRingResult.DefaultRingInfo mDefRingInfo;
	private UserInfo mUserInfo;

	public String getCaller() {
		return mCaller;
	}

	public void setCaller(String caller) {
		mCaller = caller;
	}

	public RingBusinessInfo getBusinessInfo() {
		return mBusinessInfo;
	}

	public void setBusinessInfo(RingBusinessInfo info) {
		mBusinessInfo = info;
	}

	public BusinessPermission getPermission() {
		return mPermission;
	}

	public void setPermission(BusinessPermission permission) {
		mPermission = permission;
	}

	public QueryDefRingResult.DefaultRingInfo getDefRingInfo() {
		return mDefRingInfo;
	}

	public void setDefRingInfo(QueryDefRingResult.DefaultRingInfo info) {
		mDefRingInfo = info;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(UserInfo info) {
		mUserInfo = info;
	}

	public String getRingStatus() {
		return mRingStatus;
	}

	public String getDiyRingStatus() {
		return mDiyRingStatus;
	}

	public String getDiyFee() {
		return mDiyFee;
	}

	public String getFreeFlowFee() {
		return mFreeFlowFee;
	}

	public String getOpenDiyRingFeeInfo() {
		return mOpenDiyRingFeeInfo;
	}

	public String getOpenRingtoneFeeInfo() {
		return mOpenRingtoneFeeInfo;
	}

	public String getOpenRingtoneType() {
		return mOpenRingtoneType;
	}

	public String getOpenRingtoneTypeDesc() {
		return mOpenRingtoneTypeDesc;
	}

	public String getUserIconUrl() {
		return mUserIconUrl;
	}

	/**
	 * Only "1" is a colour-ring user; a null status before any reply reads as false.
	 */
	public boolean isRingtoneUser() {
		return "1".equals(mRingStatus);
	}

	public boolean isPayDiyRingtoneUser() {
		return "1".equals(mDiyRingStatus);
	}

	public boolean isFreeDiyRingtoneUser() {
		return "2".equals(mDiyRingStatus);
	}

	/**
	 * True for "1" (paid) or "2" (free); "0", null or any other value is not a DIY user.
	 */
	public boolean isDiyRingtoneUser() {
		return isPayDiyRingtoneUser() || isFreeDiyRingtoneUser();
	}

	public boolean isCanOpenDiyRing() {
		return !"0".equals(mCanOpenDiyRing);
	}

	public boolean isRingtoneEnable() {
		return !"0".equals(mRingtoneEnable);
	}

	/**
	 * Only "1" counts; unlike the two enable flags, a missing value means no support.
	 */
	public boolean isSupportFreeFlowFee() {
		return "1".equals(mSupportFreeFlowFee);
	}
}
