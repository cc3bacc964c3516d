/*
 * Stateless: setting a file's modification time is the only record that it was used.
 */
package com.iflytek.cache;

import java.io.File;

/**
 * The cache of played audio files (the audio cache folder). A file played again is marked as
 * used now, so clearing old files keeps it.
 */
public class AudioCache {

	public static void updateAccessTime(String path) {
		if (path != null) {
			// A null path does nothing, and a failure to set the time is ignored.
			new File(path).setLastModified(System.currentTimeMillis());
		}
	}
}
