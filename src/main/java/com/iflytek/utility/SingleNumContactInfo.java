/*
 * Serializable holder of one contact entry; the fixed serialVersionUID keeps serialized forms
 * readable while the fields stay unchanged.
 */
package com.iflytek.utility;

import java.io.Serializable;

/**
 * 一个号码一条的联系人信息
 */
public class SingleNumContactInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mId;
	public String mName;
	public String mNumber;
}
