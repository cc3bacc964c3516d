/*
 * Process-wide holder of the last contact list read, with every access synchronized on the single
 * eagerly created instance.
 */
package com.iflytek.ui.data;

import com.iflytek.utility.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近一次读取的通讯录 (ContactFetcher填充), 铃声改动后更新或清空
 */
public class ContactDataCache {
	private static final ContactDataCache sInstance = new ContactDataCache();

	private ArrayList<ContactInfo> mContacts;

	public static ContactDataCache getInstance() {
		return sInstance;
	}

	public synchronized List<ContactInfo> getContactList() {
		return mContacts;
	}

	public synchronized void setContactList(List<ContactInfo> contacts) {
		// A copy is stored, so later changes to the caller's list do not reach the cache, while
		// getContactList hands out the cache's own list.
		mContacts = contacts == null ? null : new ArrayList<ContactInfo>(contacts);
	}

	/** 用info替换缓存中同id的联系人 */
	public synchronized void updateContact(ContactInfo info) {
		if (mContacts == null || info.getId() == null) {
			return;
		}
		// Every entry whose id equals info's id, ignoring case, is replaced, not just the first
		// one.
		for (int i = 0; i < mContacts.size(); i++) {
			if (info.getId().equalsIgnoreCase(mContacts.get(i).getId())) {
				mContacts.set(i, info);
			}
		}
	}

	/** 清空缓存, 下次从通讯录重新读取 */
	public synchronized void clear() {
		mContacts = null;
	}
}
