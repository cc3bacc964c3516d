/*
 * A mutable record: the queue changes status in place, and a null path gets a default built from
 * the app folder and the id.
 */
package com.iflytek.http.appdownload;

import com.iflytek.ui.helper.PathManager;

/**
 * One APK of the download queue: the app's id and name, its address, the file it is saved to
 * (by default <app folder>/<id>.apk) and its state: 0 done, 1 waiting, 2 running, -1 failed,
 * 3 cancelled.
 */
public class DownloadInfo {

	public String appId;
	public String name;
	public String url;
	public String path;
	/**
	 * Every new entry starts as waiting (1).
	 */
	public int status = 1;

	public DownloadInfo(String appId, String name, String url, String path) {
		this.appId = appId;
		this.name = name;
		this.url = url;
		// With a null path the file goes under the app folder, named after the id, e.g. id "42"
		// gives "42.apk".
		this.path = path != null ? path : PathManager.getInstance().ensureAppDir() + appId + ".apk";
	}
}
