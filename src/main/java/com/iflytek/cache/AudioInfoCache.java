/*
 * Stores every value as an object file through CacheForEverHelper, in its own folder that init
 * creates and release forgets. Between release and the next init, reads return null and writes are
 * dropped. The per-user flags of one user share one Properties file, named user_ plus the id, and
 * each update reads, changes and rewrites that file. Task items and the local-audio list each get
 * their own file.
 */
package com.iflytek.cache;

import android.content.Context;

import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusResult;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.AudioInfoData;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;

/**
 * Cached state of rings and the user's ring business, kept in the app's private storage
 * (folder audio_info); set up when the application starts, released when it ends.
 */
public class AudioInfoCache {

	/**
	 * Null before init and after release; CacheForEverHelper treats a null folder as having no
	 * storage.
	 */
	private static File sDir;

	public static void init(Context context) {
		sDir = new File(context.getFilesDir(), "audio_info");
		// The result of mkdirs is not checked; a folder that already exists is fine.
		sDir.mkdirs();
	}

	public static void release() {
		sDir = null;
	}

	/** The last colour-ring task known for a number, or null. */
	public static QueryTaskStatusResult.TaskItem getTaskItem(String caller) {
		// Uses the same file name that saveTaskItem builds from item.mCaller, so the last item
		// saved for a number is what this returns.
		return (QueryTaskStatusResult.TaskItem) readObject("task_" + caller);
	}

	public static void saveTaskItem(QueryTaskStatusResult.TaskItem item) {
		writeObject("task_" + item.mCaller, item);
	}

	/** A user's colour-ring status: "1" open, "0" not. */
	public static void saveRingStatus(String status, String userId) {
		putUserValue(userId, "ringstatus", status);
	}

	/** A user's DIY-ring status: "1" open, "0" not. */
	public static void saveDiyRingStatus(String status, String userId) {
		putUserValue(userId, "diyringstatus", status);
	}

	public static void saveFreeFlowStatus(String status, String userId) {
		putUserValue(userId, "freeflowstatus", status);
	}

	public static void saveNewRingStatus(String status, String userId) {
		putUserValue(userId, "newringstatus", status);
	}

	/** The ring category the user's current audio belongs to. */
	public static void saveCurrentCategory(String category, String userId) {
		putUserValue(userId, "currentcategory", category);
	}

	public static void saveSelectedCategory(String category, String userId) {
		putUserValue(userId, "selectedcategory", category);
	}

	/** Drops the user's cached rings of a category, so they are loaded again. */
	public static void removeRingCache(String category, String userId) {
		// Passing null makes putUserValue delete the rings.<category> key from the user's file.
		putUserValue(userId, "rings." + category, null);
	}

	/** Drops the user's cached state of a category, so it is loaded again. */
	public static void removeUserCache(String category, String userId) {
		// As above, for the key user.<category>.
		putUserValue(userId, "user." + category, null);
	}

	/**
	 * The last scanned list of local audio, or null; with dropMissing the files deleted since are
	 * left out.
	 */
	public static AudioInfoData load(boolean dropMissing) {
		AudioInfoData data = (AudioInfoData) readObject("local_audio");
		// A null list is returned as it is. Filtering edits the loaded list in place, but the file
		// keeps the old entries until save runs.
		if (data != null && dropMissing && data.getList() != null) {
			java.util.Iterator<AudioInfo> it = data.getList().iterator();
			while (it.hasNext()) {
				// Each entry is checked through its mPath on disk.
				if (!new File(it.next().mPath).exists()) {
					it.remove();
				}
			}
		}
		return data;
	}

	/** Keeps the scanned list of local audio; in the background when async. */
	public static void save(final AudioInfoData data, boolean async) {
		if (async) {
			// Runs on CacheForEverHelper's single worker thread, so queued saves land in the order
			// they were asked for. The object is written as it is when the task runs, not as it
			// was when save was called.
			CacheForEverHelper.runInBackground(new Runnable() {
				public void run() {
					writeObject("local_audio", data);
				}
			});
		} else {
			writeObject("local_audio", data);
		}
	}

	public static void clear(boolean async) {
		// Overwrites the file with a newly constructed AudioInfoData rather than deleting it, so
		// load afterwards returns that object, not null.
		save(new AudioInfoData(), async);
	}

	/**
	 * Synchronized on AudioInfoCache so that two updates for the same user cannot both read the
	 * old file and lose one change. A file that is missing or fails to read starts from an empty
	 * Properties.
	 */
	private static synchronized void putUserValue(String userId, String key, String value) {
		String name = "user_" + userId;
		Properties values = (Properties) readObject(name);
		if (values == null) {
			values = new Properties();
		}
		if (value == null) {
			values.remove(key);
		} else {
			values.setProperty(key, value);
		}
		// The whole Properties object is rewritten, even when only one key changed.
		writeObject(name, values);
	}

	private static Object readObject(String name) {
		return CacheForEverHelper.readObject(sDir, name);
	}

	private static void writeObject(String name, Serializable obj) {
		CacheForEverHelper.writeObject(sDir, name, obj);
	}
}
