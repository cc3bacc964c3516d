/*
 * Sets the connect timeout by network type. When resume is on and the shared map has a count for
 * the buffer, it sends a Range header from that count. Each block is written into the buffer and
 * the running total recorded, and the download then ends as finished, failed, or with no callback
 * when cancelled. The map is static and weak-keyed, so progress outlives a downloader instance but
 * not the buffer.
 */
package com.iflytek.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Downloads one file over HTTP into the caller's buffer, block by block, on the calling thread.
 * After each block the DownloadCallback's onStart lets the owner write the buffer out. With
 * resume on, a later download into the same buffer (a retry) asks the server only for the bytes
 * not yet handed over (HTTP Range).
 */
public class HttpDownloader {

	/**
	 * Passed as onError's first argument for I/O failures and bodies that stop short of the
	 * announced length.
	 */
	public static final int ERROR_NETWORK = 1;
	/**
	 * Passed for any status other than 200 or 206.
	 */
	public static final int ERROR_SERVER = 2;

	public interface DownloadCallback {
		/** A block has arrived in the buffer (the first one creates the file). */
		void onStart();

		void onFileInfo(String url, long size, String type);
	}

	public interface ProgressCallback {
		/** Bytes of the whole file received so far. */
		void onProgress(long step);
	}

	public interface ResultCallback {
		void onError(int resumable, String error);

		void onFinished();
	}

	private static final int BLOCK = 1024;

	/** Bytes handed over through each buffer, the point a retry resumes from. */
	private static final Map<ByteArrayOutputStream, Long> sDelivered = Collections
			.synchronizedMap(new WeakHashMap<ByteArrayOutputStream, Long>());

	private DownloadCallback mDownloadCallback;
	private ResultCallback mResultCallback;
	private boolean mMobileNetwork;
	private boolean mResumable;
	private volatile boolean mCancelled;
	/**
	 * Kept so cancel, called from another thread, can disconnect and unblock a read; the
	 * IOException that follows is silenced by fail because mCancelled is already set.
	 */
	private volatile HttpURLConnection mConnection;
	/**
	 * Whole-file size, not the size of this response; it stays -1 when a 200 response gives no
	 * length.
	 */
	private long mTotalLength;

	public HttpDownloader(Context context) {
	}

	public void setMobileNetwork(boolean mobile) {
		mMobileNetwork = mobile;
	}

	public void setDownloadCallback(DownloadCallback callback) {
		mDownloadCallback = callback;
	}

	public void setResultCallback(ResultCallback callback) {
		mResultCallback = callback;
	}

	public void setResumable(boolean resumable) {
		mResumable = resumable;
	}

	public long getTotalLength() {
		return mTotalLength;
	}

	/** Stops the download; no callback follows. */
	public void cancel() {
		mCancelled = true;
		HttpURLConnection c = mConnection;
		if (c != null) {
			c.disconnect();
		}
	}

	public void download(String url, ByteArrayOutputStream buffer, ProgressCallback progress) {
		// Without resume, or with no count for this buffer, the request starts at byte 0 and has
		// no Range header.
		Long done = mResumable ? sDelivered.get(buffer) : null;
		long offset = done == null ? 0 : done;
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			mConnection = conn;
			// Connect timeout is 30 s on mobile and 15 s otherwise; reads always time out after 30
			// s.
			conn.setConnectTimeout(mMobileNetwork ? 30000 : 15000);
			conn.setReadTimeout(30000);
			if (offset > 0) {
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				fail(ERROR_SERVER, "HTTP " + code);
				return;
			}
			long length = conn.getContentLength();
			in = conn.getInputStream();
			// A 200 answer to a Range request carries the whole body, so the bytes already counted
			// are skipped; skip may return fewer than asked, hence the loop, which gives up when
			// it returns 0.
			if (code == HttpURLConnection.HTTP_OK && offset > 0) {
				// the server sent the whole file again: skip what was already handed over
				long skipped = 0;
				while (skipped < offset) {
					long n = in.skip(offset - skipped);
					if (n <= 0) {
						break;
					}
					skipped += n;
				}
			}
			// For 206 the content length covers only the rest, so the offset is added: offset 4000
			// and length 6000 give 10000. For 200 the length already is the whole file.
			mTotalLength = code == HttpURLConnection.HTTP_PARTIAL ? offset + length : length;
			if (mDownloadCallback != null) {
				mDownloadCallback.onFileInfo(url, mTotalLength, conn.getContentType());
			}
			byte[] block = new byte[BLOCK];
			// Counting from the offset makes progress and the recorded count whole-file positions,
			// e.g. 4000 then 5024.
			long received = offset;
			int n;
			while ((n = in.read(block)) > 0) {
				// Checked after each read: a block read after cancel is dropped, nothing more is
				// recorded and no callback runs.
				if (mCancelled) {
					return;
				}
				buffer.write(block, 0, n);
				received += n;
				// Recorded after every block, so a retry into this buffer resumes exactly after
				// the last byte written.
				sDelivered.put(buffer, received);
				if (mDownloadCallback != null) {
					mDownloadCallback.onStart();
				}
				if (progress != null) {
					progress.onProgress(received);
				}
			}
			if (mCancelled) {
				return;
			}
			// A body that ends before the announced total is a network error; the count stays in
			// the map, so a resumable retry continues from it.
			if (mTotalLength > 0 && received < mTotalLength) {
				fail(ERROR_NETWORK, "connection closed at " + received + " of " + mTotalLength);
				return;
			}
			// Removing the count after success makes a later download into the same buffer start
			// from byte 0.
			sDelivered.remove(buffer);
			if (mResultCallback != null) {
				mResultCallback.onFinished();
			}
		} catch (IOException e) {
			fail(ERROR_NETWORK, e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Every error path goes through here, so nothing is reported once cancel has been called.
	 */
	private void fail(int code, String message) {
		if (!mCancelled && mResultCallback != null) {
			mResultCallback.onError(code, message);
		}
	}
}
