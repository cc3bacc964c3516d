/*
 * scan() runs one media-library query, either inline or on a new thread, and passes the resulting
 * list to the listener unless cancel() was called first. Cancelling only suppresses the callback;
 * the query itself still runs to the end.
 */
package com.iflytek.utility;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the songs on the phone through the media library: each audio file that still exists,
 * with its title and singer. The list goes to the listener on the scanning thread.
 */
public class LocalAudioScanner {

	public interface AudioLoadListener {
		void onLoadLocalAudioComplete(ArrayList<AudioInfo> audioInfos);
	}

	private volatile boolean mCancelled;

	/** Scans on a worker thread when inBackground, else on the calling thread. */
	public void scan(final Activity activity, final AudioLoadListener listener, boolean inBackground) {
		// The flag is reset at each scan, so a cancel from an earlier scan does not block this
		// one.
		mCancelled = false;
		Runnable scan = new Runnable() {
			@Override
			public void run() {
				ArrayList<AudioInfo> list = load(activity);
				if (!mCancelled && listener != null) {
					listener.onLoadLocalAudioComplete(list);
				}
			}
		};
		if (inBackground) {
			new Thread(scan).start();
		} else {
			// When the scan runs inline, the listener runs before scan() returns.
			scan.run();
		}
	}

	public void cancel() {
		mCancelled = true;
	}

	private static ArrayList<AudioInfo> load(Activity activity) {
		ArrayList<AudioInfo> list = new ArrayList<AudioInfo>();
		Cursor c = null;
		try {
			c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.ARTIST }, null, null, null);
			while (c != null && c.moveToNext()) {
				// Column indexes follow the projection order: 0 is the path, 1 the title and 2 the
				// artist.
				String path = c.getString(0);
				if (path == null || !new File(path).exists()) {
					continue;
				}
				AudioInfo info = new AudioInfo();
				info.mPath = path;
				info.mSinger = c.getString(2);
				info.setName(c.getString(1), true);
				list.add(info);
			}
		} catch (RuntimeException e) {
			// A failing query is logged, and whatever was read before the failure is still
			// returned.
			LogUtil.log("LocalAudioScanner", "scan failed: " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
}
