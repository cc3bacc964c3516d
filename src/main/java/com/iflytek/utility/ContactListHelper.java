/*
 * Holds a contact list as one Serializable object so it can be passed as a single Intent extra.
 */
package com.iflytek.utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于Intent传递联系人列表
 */
public class ContactListHelper implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<ContactInfo> mList;

	public ContactListHelper(List<ContactInfo> list) {
		// Copies the list, but the contacts themselves stay shared; a null list stays null.
		mList = list == null ? null : new ArrayList<ContactInfo>(list);
	}
}
