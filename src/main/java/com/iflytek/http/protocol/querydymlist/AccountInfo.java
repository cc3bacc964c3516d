/*
 * Holds the account of the signed-in user, built from a JSON reply by the constructor or from an
 * XML element by parse. parse gathers the child tags into a JSON object with lower-cased names and
 * hands it to the same constructor. The status setters store the new value and can save the whole
 * config held by AppConfigManager, so the account must be the one inside that config for the save
 * to keep it. The getters derive display values: the caller falls back to the account for phone
 * accounts, and the nickname falls back to a masked number.
 */
package com.iflytek.http.protocol.querydymlist;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import activity.iflytek.com.commonlib.util.XmlUtil;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.AppConfigManager;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The signed-in account: its id and name, the type of account (1 phone, 2 QQ, 3 Tencent weibo,
 * 4 Sina weibo), the operator (1 to 3), the coins, and the colour-ring and DIY-ring business status
 * ("1" user, "0" not a user, "-1" not known yet).
 */
public class AccountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ACC_TYPE_PHONE = "1";
	public static final String ACC_TYPE_QQ = "2";
	public static final String ACC_TYPE_TENCENT = "3";
	public static final String ACC_TYPE_SINA = "4";

	public String mId;
	public String mAccount;
	public String mAccType;
	public String mNickName;
	public String mCaller;
	public String mHeadPicUrl;
	public int mOptType;
	public String mMoney;
	public String mFrezzMoney;
	public String mTencentAccount;
	public String mSinaAccount;
	public String mH5Token;
	public String mExpireTime;
	/** How many likes the user got (lists of likers). */
	public int mEnjoyCount;
	private String mChargeType;
	private String mRingStatus = "-1";
	private String mDiyRingStatus = "-1";

	public AccountInfo() {
	}

	/** Reads an account of a server reply (the keys the config file uses too). */
	public AccountInfo(JSONObject json) {
		mId = json.getString("id");
		mAccount = json.getString("acc");
		mAccType = json.getString("acctype");
		mNickName = json.getString("nickname");
		mCaller = json.getString("caller");
		mHeadPicUrl = json.getString("headpic");
		// getIntValue turns a missing opttype or enjoycount into 0.
		mOptType = json.getIntValue("opttype");
		mH5Token = json.getString("h5token");
		mExpireTime = json.getString("expiretime");
		mEnjoyCount = json.getIntValue("enjoycount");
		mChargeType = json.getString("chargetype");
		// containsKey keeps the "-1" default when a status key is absent. A key present with a
		// JSON null sets null, which isNotGetDiyringStatus also treats as unknown.
		if (json.containsKey("ringstatus")) {
			mRingStatus = json.getString("ringstatus");
		}
		if (json.containsKey("diyringstatus")) {
			mDiyRingStatus = json.getString("diyringstatus");
		}
	}

	public String getCaller() {
		// An empty caller counts as none. In that case a phone account uses its account name as
		// the number, and other account types give null.
		if (mCaller != null && mCaller.length() > 0) {
			return mCaller;
		}
		return isPhoneNumber() ? mAccount : null;
	}

	public String getChargeType() {
		return mChargeType;
	}

	public void setChargeType(String chargeType) {
		mChargeType = chargeType;
	}

	/** The nickname, else the account with the middle of a phone number hidden. */
	public String formatNickName() {
		if (mNickName != null && mNickName.trim().length() > 0) {
			return mNickName;
		}
		// For an 11-character phone account such as "12345678901" this gives "123****8901". Other
		// lengths and non-phone accounts show the account unchanged, including null.
		if (isPhoneNumber() && mAccount != null && mAccount.length() == 11) {
			return mAccount.substring(0, 3) + "****" + mAccount.substring(7);
		}
		return mAccount;
	}

	public String getDiyRingUser2() {
		return mDiyRingStatus;
	}

	public boolean isDiyRingUser2() {
		return "1".equals(mDiyRingStatus);
	}

	public String getRingUser2() {
		return mRingStatus;
	}

	public boolean isRingUser2() {
		return "1".equals(mRingStatus);
	}

	public boolean isNotGetDiyringStatus() {
		return mDiyRingStatus == null || "-1".equals(mDiyRingStatus);
	}

	/** Sets the DIY-ring status; with syncPlatform the config holding it is saved. True if it changed. */
	public boolean setUserDIYRingStatus2(String value, boolean syncPlatform, Context context) {
		// A null value is stored but reported as unchanged. For example, going from "0" to "1"
		// gives true, while "1" to "1" gives false.
		boolean changed = value != null && !value.equals(mDiyRingStatus);
		mDiyRingStatus = value;
		// The save happens only with syncPlatform and a non-null context; the stored field changes
		// either way.
		if (syncPlatform && context != null) {
			ConfigInfo.saveSilent(context, AppConfigManager.getInstance().getConfigInfo());
		}
		return changed;
	}

	/** Sets the colour-ring status; with syncPlatform the config holding it is saved. True if it changed. */
	public boolean setUserRingStatus2(String value, boolean syncPlatform) {
		boolean changed = value != null && !value.equals(mRingStatus);
		mRingStatus = value;
		if (syncPlatform) {
			// Unlike the DIY-ring setter, this one passes no context to saveSilent.
			ConfigInfo.saveSilent(null, AppConfigManager.getInstance().getConfigInfo());
		}
		return changed;
	}

	public boolean isPhoneNumber() {
		return ACC_TYPE_PHONE.equals(mAccType);
	}

	public boolean isQQ() {
		return ACC_TYPE_QQ.equals(mAccType);
	}

	public boolean isTencent() {
		return ACC_TYPE_TENCENT.equals(mAccType);
	}

	public boolean isSina() {
		return ACC_TYPE_SINA.equals(mAccType);
	}

	public boolean isTencentExist() {
		// A linked microblog account counts as present either when the user signed in with it or
		// when a non-empty linked account name is set.
		return isTencent() || (mTencentAccount != null && mTencentAccount.length() > 0);
	}

	public boolean isSinaExist() {
		return isSina() || (mSinaAccount != null && mSinaAccount.length() > 0);
	}

	/** Reads an account element of an XML reply (the same names as the JSON one) up to its end tag. */
	public static AccountInfo parse(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
		JSONObject values = new JSONObject();
		int event = parser.next();
		// The loop stops at the matching end tag, compared without regard to case, or at the end
		// of the document, so a truncated element still yields an account from the tags read so
		// far.
		while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && endTag.equalsIgnoreCase(parser.getName()))) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				// Lower-casing the tag lets <NickName> fill the "nickname" key the constructor
				// reads; if a tag repeats, only its last text is kept.
				values.put(tag.toLowerCase(), XmlUtil.readTagText(parser, tag));
			}
			event = parser.next();
		}
		return new AccountInfo(values);
	}
}
