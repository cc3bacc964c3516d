/*
 * Every setter first makes sure the file has a media-library row through toMediaUri, then points a
 * system setting or a contact at that row's URI, or does nothing more. System-wide defaults go
 * through setDefault, which on Android 6.0 and later needs the write-settings grant; contacts are
 * written straight through the contacts provider. The vendor flag is accepted everywhere and never
 * read.
 */
package com.iflytek.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

/**
 * 把本地文件加入媒体库, 设为来电(卡1/卡2), 短信(卡1/卡2), 闹钟或联系人的铃声.
 * 返回值: 1 成功, 2 失败, 3 需要用户先允许修改系统设置(已打开授权页面).
 * 最后一个参数vendor: 是否用手机厂商的接口; 本类只走系统接口.
 */
public class RingSetter {
	/** 卡2来电和短信铃声的系统设置项 (系统没有标准接口) */
	public static final String KEY_SLOT2_RINGTONE = "ringtone_sim2";
	/**
	 * Settings.System key for the slot-2 SMS sound, stored as a URI string.
	 */
	public static final String KEY_SLOT2_NOTIFICATION = "notification_sound_sim2";

	public static int addToMediaStore(Context context, String path, String name, long duration, boolean vendor) {
		// Only registers the file, without pointing any setting at it.
		return toMediaUri(context, path, name, duration) != null ? 1 : 2;
	}

	public static int setPhoneRing(Context context, String path, String name, long duration, boolean vendor) {
		return setDefault(context, RingtoneManager.TYPE_RINGTONE, null, path, name, duration);
	}

	public static int setSecondaryPhoneRing(Context context, String path, String name, long duration,
			boolean vendor) {
		// Type 0 is never read, because a key is given and setDefault writes that key.
		return setDefault(context, 0, KEY_SLOT2_RINGTONE, path, name, duration);
	}

	public static int setSmsRing(Context context, String path, String name, long duration, boolean vendor) {
		return setDefault(context, RingtoneManager.TYPE_NOTIFICATION, null, path, name, duration);
	}

	public static int setSecondarySmsRing(Context context, String path, String name, long duration,
			boolean vendor) {
		return setDefault(context, 0, KEY_SLOT2_NOTIFICATION, path, name, duration);
	}

	public static int setAlarmRing(Context context, String path, String name, long duration, boolean vendor) {
		return setDefault(context, RingtoneManager.TYPE_ALARM, null, path, name, duration);
	}

	/** 设置联系人(ContactsContract.Contacts._ID为contactId)的专属铃声 */
	public static int setRingForContact(Context context, String path, String name, long duration,
			String contactId, boolean vendor) {
		Uri uri = toMediaUri(context, path, name, duration);
		// A missing media URI or contact id fails before the contacts provider is touched.
		if (uri == null || contactId == null) {
			return 2;
		}
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
		try {
			// Success means the provider changed at least one row; an unknown id updates no row
			// and gives 2.
			return context.getContentResolver().update(contact, values, null, null) > 0 ? 1 : 2;
		} catch (SecurityException e) {
			return 2;
		}
	}

	private static int setDefault(Context context, int type, String key, String path, String name,
			long duration) {
		// Before any media write, a missing write-settings grant opens the system grant page for
		// this package and returns 3; the caller must try again after the user allows it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
					Uri.parse("package:" + context.getPackageName()));
			// NEW_TASK is needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return 3;
		}
		Uri uri = toMediaUri(context, path, name, duration);
		if (uri == null) {
			return 2;
		}
		try {
			// A null key means a RingtoneManager type; otherwise the URI string goes under that
			// raw settings key.
			if (key == null) {
				RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
			} else {
				Settings.System.putString(context.getContentResolver(), key, uri.toString());
			}
		} catch (RuntimeException e) {
			return 2;
		}
		return 1;
	}

	/** 文件在媒体库中的Uri: 已有则更新名称, 没有则加入; 文件不存在或媒体库不可用时为null */
	static Uri toMediaUri(Context context, String path, String name, long duration) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, AudioFileUtils.getMimeType(path));
		values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
		values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
		// The row is flagged as usable for ringtone, notification and alarm, and as not music,
		// whichever setter called.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		Cursor c = null;
		try {
			c = context.getContentResolver().query(table, new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + " = ?", new String[] { path }, null);
			// An existing row for the same path is updated and reused, so setting a ring again
			// does not add duplicate rows.
			if (c != null && c.moveToFirst()) {
				Uri uri = Uri.withAppendedPath(table, c.getString(0));
				context.getContentResolver().update(uri, values, null, null);
				return uri;
			}
			// insert may itself return null, which callers treat as failure.
			return context.getContentResolver().insert(table, values);
		} catch (RuntimeException e) {
			// Any provider error, such as a permission refusal, gives null.
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
