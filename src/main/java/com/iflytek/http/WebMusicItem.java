/*
 * Shared between the caller and WebMusicDownloader: the caller sets address and name, and the
 * downloader may extend the name and writes length and progress through package-private setters.
 * Code outside this package can therefore only read the two sizes.
 */
package com.iflytek.http;

import java.io.Serializable;

/**
 * 一个要下载的网络铃声: 下载地址, 保存的文件名, 文件总长度和已下载的长度
 */
public class WebMusicItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mFileDownloadUrl;
	private String mFileName;
	/**
	 * Byte counts held as int; the downloader sets this when the response gives the total.
	 */
	private int mFileLength;
	private int mCurrentDownloadingSize;

	public WebMusicItem() {
	}

	/** 复制下载地址和文件名 (重新下载或继续下载时用), 进度从头计 */
	public WebMusicItem(WebMusicItem item) {
		mFileDownloadUrl = item.mFileDownloadUrl;
		mFileName = item.mFileName;
	}

	public String getFileDownloadUrl() {
		return mFileDownloadUrl;
	}

	public void setFileDownloadUrl(String url) {
		mFileDownloadUrl = url;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public int getFileLength() {
		return mFileLength;
	}

	void setFileLength(int length) {
		mFileLength = length;
	}

	public int getCurrentDownloadingSize() {
		return mCurrentDownloadingSize;
	}

	void setCurrentDownloadingSize(int size) {
		mCurrentDownloadingSize = size;
	}
}
