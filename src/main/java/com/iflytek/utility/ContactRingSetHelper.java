/*
 * Gives one ringtone to many contacts on a worker thread, marks each contact that succeeds, and
 * reports once at the end. The listener is called on that worker thread with either the whole list
 * or only the failures. cancel() ends the loop and then no callback is made.
 */
package com.iflytek.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台线程给多个联系人设置同一个专属铃声
 */
public class ContactRingSetHelper {

	public interface SetRingListener {
		/** 全部成功, contacts已带上新铃声 */
		void OnSetRingComplete(List<ContactInfo> contacts);

		/** contacts为设置失败的联系人 */
		void OnSetRingFailed(List<ContactInfo> contacts);
	}

	private volatile boolean mCancelled;

	public void execute(final Context context, final List<ContactInfo> contacts, final String path,
			final String name, final SetRingListener listener) {
		mCancelled = false;
		new Thread("ContactRingSetHelper") {
			@Override
			public void run() {
				// A negative duration is stored as 0.
				long duration = Math.max(0, AudioFileUtils.getDuration(path));
				List<ContactInfo> failed = new ArrayList<ContactInfo>();
				for (ContactInfo contact : contacts) {
					if (mCancelled) {
						return;
					}
					// Code 1 is success and every other code counts as a failure.
					if (1 == RingSetter.setRingForContact(context, path, name, duration, contact.getId(), false)) {
						contact.mRingPath = path;
						contact.mRingName = name;
						contact.mHasSetRing = true;
					} else {
						failed.add(contact);
					}
				}
				if (failed.isEmpty()) {
					listener.OnSetRingComplete(contacts);
				} else {
					listener.OnSetRingFailed(failed);
				}
			}
		}.start();
	}

	public void cancel() {
		mCancelled = true;
	}
}
