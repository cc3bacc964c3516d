/*
 * Treats the files directly inside one folder as a cache. Usage is the sum of their lengths, trim
 * deletes files by ascending modification time until usage is within the limit, and clear deletes
 * them all. The limit starts at Long.MAX_VALUE, so trim deletes nothing until setCacheMaxSize is
 * called.
 */
package edu.mit.mobile.android.imagecache;

import java.io.File;

/**
 * Files kept in one folder, up to a size limit: the oldest go first when it is passed.
 */
public class DiskCache {

	protected final File mDir;
	private long mMaxSize = Long.MAX_VALUE;

	public DiskCache(File dir) {
		mDir = dir;
		mDir.mkdirs();
	}

	public void setCacheMaxSize(long maxSize) {
		mMaxSize = maxSize;
	}

	public long getCacheDiskUsage() {
		long size = 0;
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		return size;
	}

	/** Deletes the oldest files until the folder is within the size limit. */
	public void trim() {
		File[] files = mDir.listFiles();
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files, new java.util.Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		long size = getCacheDiskUsage();
		// With a limit of 100 and files of 60 (the oldest) and 70, the size of 130 deletes the 60
		// and leaves 70, which is within the limit.
		for (int i = 0; i < files.length && size > mMaxSize; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	public boolean clear() {
		boolean ok = true;
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				// ok turns false when any delete fails, but the loop still tries the remaining
				// files.
				ok &= f.delete();
			}
		}
		return ok;
	}
}
