/*
 * Strips the folder and the last extension from a path.
 */
package com.iflytek.utility;

import java.io.File;

/**
 * 文件名处理
 */
public class FileNameHelper {

	/** 路径中的文件名, 去掉扩展名: "/sdcard/ring/abc.mp3" 得到 "abc" */
	public static String getFileName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// A leading dot is kept: ".nomedia" stays whole, and "a.b.mp3" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
