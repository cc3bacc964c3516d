/*
 * Runs one download on the thread that executes run. It prepares the folder and the file name,
 * takes the start point from the size of the .tmp file, then branches on the response status:
 * restart from zero (200), continue (206), already complete (416 with a partial file), or a server
 * error. Length and progress are written into the shared WebMusicItem before each listener call,
 * so listeners read the numbers from the item.
 */
package com.iflytek.http;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 把WebMusicItem下载到目录dir下的item.getFileName() (文件名没有扩展名时加上下载地址的扩展名),
 * 先写到同名的.tmp文件, 完成后改名.
 * resumable为true时保留已下载的.tmp部分, 用HTTP Range从断点继续. stop()暂停(不回调).
 * 回调都在下载线程.
 */
public class WebMusicDownloader implements Runnable {

	public interface DownloadListener {
		void onDownloadStarted(WebMusicItem item);

		/** 总长度已知 (item.getFileLength()) */
		void onProgressMax();

		void onProgress(WebMusicItem item);

		void onDownloadCompleted();

		/** @param mainError true: 服务器回复出错; false: 网络不通或读写失败 */
		void onError(boolean mainError);

		/** 保存目录不可用 */
		void onSdcardInvalid();

		/** 剩余空间不够 */
		void onSdcardSpaceError();
	}

	private static final int TIMEOUT = 20000;

	private final WebMusicItem mItem;
	private final String mDir;
	private final boolean mResumable;
	private DownloadListener mListener;
	private volatile boolean mStopped;

	public WebMusicDownloader(WebMusicItem item, Context context, String dir, boolean resumable) {
		mItem = item;
		mDir = dir;
		mResumable = resumable;
	}

	public void setDownloadListener(DownloadListener listener) {
		mListener = listener;
	}

	public void stop() {
		mStopped = true;
	}

	@Override
	public void run() {
		// setDownloadListener must be called before run, since every listener call here is made
		// without a null check.
		mListener.onDownloadStarted(mItem);
		File dir = new File(mDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			mListener.onSdcardInvalid();
			return;
		}
		String ext = extension(mItem.getFileDownloadUrl());
		// Name "song" with a URL ending "a.mp3" becomes "song.mp3"; "Song.MP3" stays as is because
		// the test is on the lowercased name.
		if (ext != null && !mItem.getFileName().toLowerCase(Locale.US).endsWith(ext)) {
			mItem.setFileName(mItem.getFileName() + ext);
		}
		File target = new File(dir, mItem.getFileName());
		File part = new File(dir, mItem.getFileName() + ".tmp");
		// Without resume the old part is removed, so its length is 0 and no Range header is sent.
		if (!mResumable) {
			part.delete();
		}
		long have = part.length();
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(mItem.getFileDownloadUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			// A 200 means the server sent the whole file; resetting to 0 also makes the output
			// stream below truncate the part file instead of appending.
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0;
			} else if (code == 416 && have > 0) {
				// 断点已在文件末尾: 之前已下载完整
				mItem.setFileLength((int) have);
				// Both sizes equal the part length, so progress shows complete before finish
				// renames the file.
				mItem.setCurrentDownloadingSize((int) have);
				finish(part, target);
				return;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				mListener.onError(true);
				return;
			}
			// A 206 length covers only the rest: 3000 bytes on disk plus 7000 sent give 10000. All
			// sizes are stored in the item as int.
			long total = have + conn.getContentLength();
			mItem.setFileLength((int) total);
			mItem.setCurrentDownloadingSize((int) have);
			mListener.onProgressMax();
			// Only the bytes still to come must fit in the folder's usable space.
			if (dir.getUsableSpace() < total - have) {
				mListener.onSdcardSpaceError();
				return;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(part, have > 0);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				// A stop or thread interrupt ends the download silently and keeps the .tmp file,
				// so a resumable run can continue from it.
				if (mStopped || Thread.currentThread().isInterrupted()) {
					return;
				}
				out.write(buf, 0, n);
				have += n;
				mItem.setCurrentDownloadingSize((int) have);
				mListener.onProgress(mItem);
			}
			// Closed before the rename so every byte is on disk; out is set to null so the finally
			// block does not close it again.
			out.close();
			out = null;
			// Covers a stop that arrived during the last read.
			if (mStopped) {
				return;
			}
			finish(part, target);
		} catch (IOException e) {
			// A failure caused by stopping is not reported.
			if (!mStopped) {
				mListener.onError(false);
			}
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The existing target is deleted first, so the completed part replaces any older file. A
	 * failed rename is reported as an unusable folder.
	 */
	private void finish(File part, File target) {
		target.delete();
		if (part.renameTo(target)) {
			mListener.onDownloadCompleted();
		} else {
			mListener.onSdcardInvalid();
		}
	}

	/** 下载地址中文件的扩展名 (如".mp3"), 没有时为null */
	private static String extension(String url) {
		String path = Uri.parse(url).getPath();
		int dot = path == null ? -1 : path.lastIndexOf('.');
		// "/a/b.mp3" gives ".mp3"; "/a.b/c" gives null because the last dot lies before the last
		// slash, and a path without a dot gives null.
		return dot < 0 || dot < path.lastIndexOf('/') ? null : path.substring(dot).toLowerCase(Locale.US);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
