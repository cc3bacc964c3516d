/*
 * Plain holder that fastjson fills through the JSONField names; the is-methods compare the string
 * fields with constants, so a null or unknown value makes each of them false.
 */
package com.iflytek.http.protocol.takefreeusediyring;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The free-trial offer of the DIY ring for a user: who it is for, how long, the fee after it,
 * and its state ("1" taken, "0" not taken; kind "1" normal, "2" short; expired "1").
 */
public class FreeTips implements Serializable {

	private static final long serialVersionUID = 1L;

	@JSONField(name = "usertype")
	public String mUserType;
	@JSONField(name = "usetime")
	public String mUseTime;
	@JSONField(name = "feetip")
	public String mFeeTip;
	@JSONField(name = "actid")
	public String mActId;
	@JSONField(name = "freetype")
	public String mFreeType;
	@JSONField(name = "take")
	public String mTake;
	@JSONField(name = "expire")
	public String mExpire;

	public boolean isTake() {
		return "1".equals(mTake);
	}

	public boolean isNormalFree() {
		// isNormalFree and isShortFree can both be false, for example when freetype is absent or
		// holds any other value.
		return "1".equals(mFreeType);
	}

	public boolean isShortFree() {
		return "2".equals(mFreeType);
	}

	public boolean isExpire() {
		return "1".equals(mExpire);
	}
}
