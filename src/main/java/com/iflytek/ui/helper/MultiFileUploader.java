/*
 * Sends one local audio file as the raw body of a POST to /upload on
 * AppConstants.DEFAULT_BASE_URL, with the format as a query parameter, and turns the JSON reply
 * into one of two result types. Callers set the file path and callbacks through the setters first,
 * then call startUpload, which starts a new thread running upload. That thread reads the setters'
 * fields without locking. Progress, results and errors all reach their callbacks on the worker
 * thread. cancel only sets a volatile flag that upload checks between chunks and before reporting,
 * so a cancelled upload ends silently.
 */
package com.iflytek.ui.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.AppConstants;
import com.iflytek.http.protocol.uploadscript.UploadFormatParam;
import com.iflytek.http.protocol.uploadscript.UploadProgressCallback;
import com.iflytek.http.protocol.uploadscript.UploadScriptParam;
import com.iflytek.http.protocol.uploadscript.UploadScriptResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5;
import com.iflytek.utility.AudioFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Uploads a local audio file to the server (POST to /upload of the server's address) on a worker
 * thread and hands the reply to its callback on that thread.
 */
public class MultiFileUploader {

	/**
	 * All three methods are called on the upload thread, not the main thread, so implementations
	 * must post UI work themselves.
	 */
	public interface UploadCallback {
		void onUploadComplete(UploadScriptResult result);

		void onUploadV5Complete(UploadScriptResultV5 result);

		/** ERROR_NETWORK, ERROR_SERVER or ERROR_TIMEOUT. */
		void onUploadError(int errorCode);
	}

	/**
	 * A SocketTimeoutException maps to ERROR_TIMEOUT, any other exception to ERROR_NETWORK, and a
	 * reply other than 200 to ERROR_SERVER.
	 */
	public static final int ERROR_NETWORK = 0;
	public static final int ERROR_SERVER = 1;
	public static final int ERROR_TIMEOUT = 2;

	private String mFilePath;
	private UploadScriptParam mParam;
	private UploadFormatParam mFormatParam;
	private UploadProgressCallback mProgressCallback;
	private UploadCallback mCallback;
	/**
	 * Volatile because cancel runs on the caller's thread while upload reads the flag on the
	 * worker thread.
	 */
	private volatile boolean mCancelled;

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public void setParam(UploadScriptParam param) {
		mParam = param;
	}

	public void setFormatParam(UploadFormatParam formatParam) {
		mFormatParam = formatParam;
	}

	public void setProgressCallback(UploadProgressCallback callback) {
		mProgressCallback = callback;
	}

	public void setCallback(UploadCallback callback) {
		mCallback = callback;
	}

	/** v5: answer with the current protocol's result (onUploadV5Complete), else onUploadComplete. */
	public void startUpload(final boolean v5, Context context) {
		// Resetting the flag lets an object that was cancelled before upload again. Each call
		// starts a separate thread, so two calls run two uploads with the same fields.
		mCancelled = false;
		new Thread("MultiFileUploader") {
			@Override
			public void run() {
				upload(v5);
			}
		}.start();
	}

	public void cancel() {
		mCancelled = true;
	}

	private void upload(boolean v5) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// Without a format param the server is told mp3.
			String format = mFormatParam != null ? mFormatParam.getFormat() : "mp3";
			// Resolving the absolute path "/upload" against the base URL replaces any path the
			// base URL has and keeps only its scheme, host and port.
			URL url = new URL(new URL(AppConstants.DEFAULT_BASE_URL), "/upload?format=" + format);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			File file = new File(mFilePath);
			// Fixed-length mode streams the body with a Content-Length instead of buffering it.
			// Because the length is cast to int, files must be under 2^31 bytes. A missing file
			// makes the FileInputStream below throw, which is reported as ERROR_NETWORK.
			conn.setFixedLengthStreamingMode((int) file.length());
			OutputStream out = conn.getOutputStream();
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			long sent = 0;
			int n;
			// Each chunk holds at most 8192 bytes. For example, a 20000-byte file typically
			// reports progress of 8192, 16384 and 20000 out of 20000.
			while ((n = in.read(buf)) != -1) {
				// A cancel in the middle of the stream returns with no callback, and the finally
				// block still closes the file and disconnects.
				if (mCancelled) {
					return;
				}
				out.write(buf, 0, n);
				sent += n;
				if (mProgressCallback != null) {
					mProgressCallback.onProgress(sent, file.length());
				}
			}
			out.close();
			// Any status other than 200, including other 2xx codes, counts as a server error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				report(ERROR_SERVER);
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream reply = conn.getInputStream();
			while ((n = reply.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			// The whole body is read before parsing. Malformed JSON throws into the generic catch
			// and is reported as ERROR_NETWORK.
			JSONObject json = JSON.parseObject(body.toString("UTF-8"));
			// The flag is checked again after the reply, so a cancel while the reply was being
			// transferred still suppresses the result.
			if (mCancelled || mCallback == null) {
				return;
			}
			if (v5) {
				UploadScriptResultV5 result = new UploadScriptResultV5();
				result.parse(json);
				mCallback.onUploadV5Complete(result);
			} else {
				UploadScriptResult result = new UploadScriptResult();
				result.parse(json);
				mCallback.onUploadComplete(result);
			}
		} catch (SocketTimeoutException e) {
			// This branch must come before the generic Exception branch, because
			// SocketTimeoutException is itself an IOException.
			report(ERROR_TIMEOUT);
		} catch (Exception e) {
			report(ERROR_NETWORK);
		} finally {
			AudioFileUtils.close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Errors are dropped once the upload is cancelled or when no callback is set.
	 */
	private void report(int errorCode) {
		if (!mCancelled && mCallback != null) {
			mCallback.onUploadError(errorCode);
		}
	}
}
