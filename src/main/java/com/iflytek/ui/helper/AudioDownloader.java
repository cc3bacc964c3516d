/*
 * Starts a new thread for each download, which saves url to dir + name. On failure it hands the
 * same task to PendingTaskManager so it can be run again.
 */
package com.iflytek.ui.helper;

import android.content.Context;

import com.iflytek.http.ImageDownloader;

/**
 * Fetches the sound files of the voice models into their directory (named by the URL's MD5) on a
 * worker thread; a download that fails is left to PendingTaskManager.
 */
public class AudioDownloader {

	public AudioDownloader(Context context) {
	}

	public void download(final String url, final String name, String pcmFileName, final String dir) {
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				// dir is joined to name with no separator, so it must already end with one.
				if (!ImageDownloader.download(url, dir + name)) {
					PendingTaskManager.getInstance().add(this);
				}
			}
		};
		new Thread(task).start();
	}
}
