package com.iflytek.cache;

import android.content.Context;

import java.io.File;

/**
 * Cached state of rings and the user's ring business, kept in the app's private storage
 * (folder audio_info); set up when the application starts, released when it ends.
 */
public class AudioInfoCache {

	private static File sDir;

	public static void init(Context context) {
		sDir = new File(context.getFilesDir(), "audio_info");
		sDir.mkdirs();
	}

	public static void release() {
		sDir = null;
	}
}
