/*
 * Static audio file helpers: quiet closing, a duration read from metadata, a MIME type from the
 * extension, a size lookup and deletion.
 */
package com.iflytek.utility;

import android.media.MediaMetadataRetriever;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;

/**
 * File helpers for the audio files the app keeps.
 */
public class AudioFileUtils {

	/**
	 * Null is ignored and a close failure is only printed, so this can be used in finally blocks.
	 */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 音频时长(毫秒); 读不出时为-1 */
	public static long getDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// A bad path or an unreadable file throws a runtime exception here, which becomes -1.
			retriever.setDataSource(path);
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A non-numeric value throws NumberFormatException, which is also caught and gives -1.
			return d == null ? -1 : Long.parseLong(d);
		} catch (RuntimeException e) {
			return -1;
		} finally {
			try {
				// Release failures are ignored so they cannot replace the value already being
				// returned.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/** 由扩展名得到音频的MIME类型, 未知的按mp3 */
	public static String getMimeType(String path) {
		// Lower-casing with Locale.US makes ".AAC" or ".Wav" match in any device locale.
		String p = path.toLowerCase(Locale.US);
		if (p.endsWith(".aac")) {
			return "audio/aac";
		} else if (p.endsWith(".m4a") || p.endsWith(".mp4")) {
			return "audio/mp4";
		} else if (p.endsWith(".wav")) {
			return "audio/x-wav";
		} else if (p.endsWith(".amr")) {
			return "audio/amr";
		} else if (p.endsWith(".ogg")) {
			return "audio/ogg";
		}
		// Unknown or missing extensions, as well as .mp3, give audio/mpeg.
		return "audio/mpeg";
	}

	/** The size in bytes of the file, or -1 when there is none. */
	public static long getFileLength(String path) {
		java.io.File f = new java.io.File(path);
		// A directory also gives -1.
		return f.isFile() ? f.length() : -1;
	}

	/** Deletes the file at the path, if there is one. */
	public static void deleteFile(String path) {
		if (path != null) {
			// The result of the delete is ignored.
			new java.io.File(path).delete();
		}
	}
}
