/*
 * Runs the media-library read on its own thread and passes the list to the listener on that
 * thread. Unlike LocalAudioScanner, the read loop itself stops on cancel, only regular files are
 * kept, and a missing title falls back to the file name.
 */
package com.iflytek.utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * 在后台线程从媒体库读取本机的音频文件 (文件存在的才算)
 */
public class LocalAudioSearchEngine {

	public interface AudioLoadListener {
		/** 在读取线程回调 */
		void onLoadLocalAudioComplete(ArrayList<AudioInfo> audios);
	}

	private volatile boolean mCancelled;

	/** @param withPinyin 同时计算名称的拼音 (排序和字母索引用) */
	public void start(final Context context, final AudioLoadListener listener, final boolean withPinyin) {
		mCancelled = false;
		new Thread("LocalAudioSearchEngine") {
			@Override
			public void run() {
				ArrayList<AudioInfo> audios = load(context, withPinyin);
				// A cancelled read gives no callback at all, and the listener must not be null.
				if (!mCancelled) {
					listener.onLoadLocalAudioComplete(audios);
				}
			}
		}.start();
	}

	public void cancel() {
		mCancelled = true;
	}

	private ArrayList<AudioInfo> load(Context context, boolean withPinyin) {
		ArrayList<AudioInfo> audios = new ArrayList<AudioInfo>();
		String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
				MediaStore.Audio.AudioColumns.ARTIST };
		Cursor c = null;
		try {
			c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
					null, null);
			// Checking mCancelled on every row ends a long scan soon after cancel().
			while (c != null && c.moveToNext() && !mCancelled) {
				String path = c.getString(0);
				// isFile() drops deleted files and any directories recorded in the library.
				if (path != null && new File(path).isFile()) {
					AudioInfo audio = new AudioInfo();
					audio.mPath = path;
					audio.mSinger = c.getString(2);
					audio.setName(c.getString(1) != null ? c.getString(1) : FileNameHelper.getFileName(path),
							withPinyin);
					audios.add(audio);
				}
			}
		} catch (SecurityException e) {
			// 没有读存储的权限: 返回空表
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return audios;
	}
}
