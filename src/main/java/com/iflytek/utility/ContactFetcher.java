/*
 * Reads every phone-number row from the contacts provider on a new thread and builds two lists:
 * one ContactInfo per contact with all its numbers, and one SingleNumContactInfo per number. Rows
 * are grouped by contact id in first-seen order. The contact list is then sorted by name pinyin,
 * stored in ContactDataCache and passed to the callback on the worker thread. cancel only stops
 * the results from being delivered; the query itself still runs to the end.
 */
package com.iflytek.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.iflytek.ui.data.ContactDataCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 在后台线程读取通讯录: 有号码的联系人(含全部号码和专属铃声)
 */
public class ContactFetcher {

	public interface ContactFetchCallback {
		/** 每个联系人一条; 读取失败时为空表 */
		void onFetcherContactsComplete(List<ContactInfo> contacts);

		/** 每个号码一条 (fetchContacts的singleNumber为true时才回调) */
		void onFetcherSingleNubContactsComplete(List<SingleNumContactInfo> contacts);
	}

	/**
	 * Volatile because cancel and the worker thread touch it from different threads.
	 */
	private volatile boolean mCancelled;

	public void fetchContacts(final Context context, final boolean singleNumber, final ContactFetchCallback callback) {
		// Reset so the fetcher can be reused after a cancel; a cancel made before this call is
		// lost.
		mCancelled = false;
		new Thread("ContactFetcher") {
			@Override
			public void run() {
				ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
				ArrayList<SingleNumContactInfo> numbers = new ArrayList<SingleNumContactInfo>();
				read(context, contacts, numbers);
				// Checked only after reading, so a cancelled fetch neither updates the cache nor
				// calls back.
				if (mCancelled) {
					return;
				}
				ContactDataCache.getInstance().setContactList(contacts);
				callback.onFetcherContactsComplete(contacts);
				if (singleNumber) {
					callback.onFetcherSingleNubContactsComplete(numbers);
				}
			}
		}.start();
	}

	public void cancel() {
		mCancelled = true;
	}

	private static void read(Context context, List<ContactInfo> contacts, List<SingleNumContactInfo> numbers) {
		String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.Contacts.CUSTOM_RINGTONE };
		Map<String, ContactInfo> byId = new LinkedHashMap<String, ContactInfo>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
					null, null, null);
			while (c != null && c.moveToNext()) {
				// Columns are read by their position in the projection: 0 id, 1 name, 2 number, 3
				// custom ringtone.
				String id = c.getString(0);
				ContactInfo info = byId.get(id);
				// Name and ringtone come from the contact's first row only, and later rows just
				// add numbers. For example, a contact with two numbers gives one ContactInfo
				// holding two numbers plus two single entries.
				if (info == null) {
					info = new ContactInfo();
					info.setId(id);
					info.mName = c.getString(1);
					String ring = c.getString(3);
					if (ring != null) {
						// The ringtone URI is resolved to a path and title. A URI that gives no
						// Ring leaves both null.
						RingtoneUtil.Ring r = RingtoneUtil.getRing(context, Uri.parse(ring));
						if (r != null) {
							info.mRingPath = r.mPath;
							info.mRingName = r.mTitle;
						}
					}
					byId.put(id, info);
				}
				info.getUserNumbers().add(c.getString(2));
				SingleNumContactInfo single = new SingleNumContactInfo();
				single.mId = id;
				single.mName = info.mName;
				single.mNumber = c.getString(2);
				numbers.add(single);
			}
		} catch (SecurityException e) {
			// 没有读通讯录的权限: 返回空表
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// After a permission failure the lists hold whatever rows were read before the exception,
		// usually none.
		contacts.addAll(byId.values());
		// 按名字的拼音排序, 字母索引依赖这个顺序
		final Map<ContactInfo, String> pinyin = new HashMap<ContactInfo, String>();
		for (ContactInfo info : contacts) {
			// Pinyin is computed once per contact here instead of on every comparison.
			pinyin.put(info, PinyinUtils.getPinyin(info.mName));
		}
		Collections.sort(contacts, new Comparator<ContactInfo>() {
			@Override
			public int compare(ContactInfo a, ContactInfo b) {
				// Collections.sort is stable, so contacts with equal pinyin keep the provider's
				// order.
				return pinyin.get(a).compareTo(pinyin.get(b));
			}
		});
	}
}
