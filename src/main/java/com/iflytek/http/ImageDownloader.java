/*
 * Copies the item list when started, then on one new thread downloads each item in order through
 * the static download method. A file whose path already exists, or an item with no URL, is
 * skipped. The stop flag is read before each item.
 */
package com.iflytek.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Downloads a list of images, one after another on a worker thread, each to its path; files already there are skipped. */
public class ImageDownloader {

	public static class DownloadItem {
		public String url;
		public String path;

		public DownloadItem(String url, String path) {
			this.url = url;
			this.path = path;
		}
	}

	private final List<DownloadItem> mItems = new ArrayList<DownloadItem>();
	private volatile boolean mStopped;

	public ImageDownloader(Context context) {
	}

	public void setItems(List<DownloadItem> items) {
		mItems.clear();
		mItems.addAll(items);
	}

	public void start() {
		// A snapshot, so setItems called while the thread runs does not change the list it walks.
		final List<DownloadItem> items = new ArrayList<DownloadItem>(mItems);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (DownloadItem item : items) {
					// Stop takes effect between items; a download in progress runs to its end.
					if (mStopped) {
						return;
					}
					// Because download renames only a complete file into place, an existing path
					// means a finished earlier download.
					if (item != null && item.url != null && !new File(item.path).exists()) {
						download(item.url, item.path);
					}
				}
			}
		}).start();
	}

	public void stop() {
		mStopped = true;
	}

	/** Writes the body of url to path through a temporary file; false when it failed. */
	public static boolean download(String url, String path) {
		// Writing to a ".tmp" sibling and renaming at the end means the target path appears only
		// with a full body.
		File tmp = new File(path + ".tmp");
		try {
			tmp.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return tmp.renameTo(new File(path));
		} catch (Exception e) {
			// On any exception the partial temporary file is removed and false returned.
			tmp.delete();
			return false;
		}
	}
}
