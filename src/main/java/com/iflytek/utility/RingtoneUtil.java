/*
 * Looks up the sound behind the system's current call, notification and alarm ringtone, and behind
 * the two slot-2 keys stored in system settings, as a Ring with path, title and artist. Each
 * getter first resolves a content URI and then passes it to getRing. getRing queries the media
 * columns of that URI and returns null when no URI is set, no row matches or the query throws.
 */
package com.iflytek.utility;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

/**
 * 读取系统当前的来电, 短信, 闹钟铃声 (卡2的设置项见RingSetter)
 */
public class RingtoneUtil {

	/** 一个铃声的文件路径, 标题和歌手 */
	public static class Ring {
		public String mPath;
		public String mTitle;
		public String mArtist;
	}

	public Ring getCallRingtone(Context context) {
		return getRing(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
	}

	public Ring getSmsRingtone(Context context) {
		return getRing(context,
				RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
	}

	public Ring getAlarmRingtone(Context context) {
		return getRing(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
	}

	public Ring getSlot2CallRingtone(Context context) {
		// The slot-2 URIs come from raw strings in Settings.System under RingSetter's keys; an
		// unset key gives a null URI and so a null Ring.
		return getRing(context, getSettingUri(context, RingSetter.KEY_SLOT2_RINGTONE));
	}

	public Ring getSlot2SmsRingtone(Context context) {
		return getRing(context, getSettingUri(context, RingSetter.KEY_SLOT2_NOTIFICATION));
	}

	private static Uri getSettingUri(Context context, String key) {
		String value = Settings.System.getString(context.getContentResolver(), key);
		return value == null ? null : Uri.parse(value);
	}

	/** 媒体库中铃声的信息; 没有设置或找不到时为null */
	static Ring getRing(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		Cursor c = null;
		try {
			// The order of the projection fixes the indexes 0, 1 and 2 that are read below.
			c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA,
					MediaStore.MediaColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST }, null, null, null);
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			Ring ring = new Ring();
			ring.mPath = c.getString(0);
			ring.mTitle = c.getString(1);
			ring.mArtist = c.getString(2);
			return ring;
		} catch (RuntimeException e) {
			return null;
		} finally {
			// The cursor is closed on every path, including the early returns and the exception.
			if (c != null) {
				c.close();
			}
		}
	}
}
