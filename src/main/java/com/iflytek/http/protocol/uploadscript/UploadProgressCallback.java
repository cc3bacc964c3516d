/*
 * An upload progress listener whose onProgress does nothing unless a subclass overrides it.
 */
package com.iflytek.http.protocol.uploadscript;

/** Hears how much of an upload is sent. */
public class UploadProgressCallback {

	public void onProgress(long sent, long total) {
	}
}
