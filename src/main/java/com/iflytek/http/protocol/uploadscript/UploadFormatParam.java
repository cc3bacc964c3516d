/*
 * Holds one format string for an upload, set once and read back unchanged.
 */
package com.iflytek.http.protocol.uploadscript;

/** The audio format of an uploaded file: "mp3" or "aac". */
public class UploadFormatParam {

	private final String mFormat;

	public UploadFormatParam(String format) {
		mFormat = format;
	}

	public String getFormat() {
		return mFormat;
	}
}
