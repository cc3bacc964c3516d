/*
 * Owns a background HandlerThread on which filter requests run one at a time, and the listener is
 * called on that thread, so UI work must be posted back. The thread keeps running until quit is
 * called.
 */
package com.iflytek.ui.helper;

import android.os.Handler;
import android.os.HandlerThread;

import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.PinyinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 在后台线程按关键字过滤联系人: 名字, 名字拼音, 拼音首字母或号码包含关键字.
 * 关键字为空时返回原列表.
 */
public class ContactFilter {

	public interface FilterResultListener {
		/** 在过滤线程回调 */
		void onFilterResult(List<ContactInfo> contacts);
	}

	private final List<ContactInfo> mContacts;
	private final FilterResultListener mListener;
	private final HandlerThread mThread;
	private final Handler mHandler;

	public ContactFilter(List<ContactInfo> contacts, FilterResultListener listener) {
		mContacts = contacts;
		mListener = listener;
		mThread = new HandlerThread("ContactFilter");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}

	public void filter(final String key) {
		// Pending requests are dropped, so fast typing filters only the latest key, though a run
		// already in progress still delivers its result.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onFilterResult(match(key));
			}
		});
	}

	private List<ContactInfo> match(String key) {
		if (key == null || key.trim().length() == 0) {
			// A blank key returns the shared list itself, not a copy.
			return mContacts;
		}
		String k = key.trim().toLowerCase(Locale.US);
		List<ContactInfo> result = new ArrayList<ContactInfo>();
		List<ContactInfo> contacts;
		// The copy is taken under the list's lock, so other code that also locks the list can
		// change it while matching runs.
		synchronized (mContacts) {
			contacts = new ArrayList<ContactInfo>(mContacts);
		}
		for (ContactInfo info : contacts) {
			if (matches(info, k)) {
				result.add(info);
			}
		}
		return result;
	}

	private static boolean matches(ContactInfo info, String k) {
		String name = info.mName == null ? "" : info.mName.toLowerCase(Locale.US);
		if (name.contains(k)) {
			return true;
		}
		StringBuilder initials = new StringBuilder();
		StringBuilder pinyin = new StringBuilder();
		// Pinyin is looked up one character at a time. If getPinyin gave "zhang" and "san" for a
		// two-character name, pinyin would be "zhangsan" and initials "zs", so the keys "angs" and
		// "zs" would both match.
		for (int i = 0; i < name.length(); i++) {
			String p = PinyinUtils.getPinyin(name.substring(i, i + 1));
			pinyin.append(p);
			if (p.length() > 0) {
				initials.append(p.charAt(0));
			}
		}
		if (pinyin.indexOf(k) >= 0 || initials.indexOf(k) >= 0) {
			return true;
		}
		for (String number : info.getUserNumbers()) {
			// Spaces are removed from numbers, so the key "1381" matches "138 1234".
			if (number != null && number.replace(" ", "").contains(k)) {
				return true;
			}
		}
		return false;
	}

	public void quit() {
		// After quit, requests posted by filter are no longer run.
		mThread.quit();
	}
}
