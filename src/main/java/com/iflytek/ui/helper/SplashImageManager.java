/*
 * Saves the latest splash image query result as one Java-serialized file in app storage and reads
 * it back to list the images not yet downloaded. Each image's file name is Md5Util.md5 of its URL
 * inside the splash directory, so one URL always maps to one fixed file and an image already on
 * disk is skipped. saveResult must have run at least once for getDownloadItems to return anything.
 */
package com.iflytek.ui.helper;

import android.content.Context;

import com.iflytek.http.ImageDownloader;
import com.iflytek.http.protocol.querysplashimages.QuerySplashImagesResult;
import com.iflytek.utility.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Keeps the last list of start-screen images and tells which of them still need downloading. */
public class SplashImageManager {

	private final Context mContext;

	public SplashImageManager(Context context) {
		mContext = context;
	}

	private File listFile() {
		return new File(mContext.getFilesDir(), "splash_images");
	}

	private File imageDir() {
		return new File(mContext.getFilesDir(), "splash");
	}

	/**
	 * The context argument is not used; the constructor's context decides where the file goes.
	 * Each save overwrites the previous list, and failures are only printed.
	 */
	public void saveResult(Context context, QuerySplashImagesResult result) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(listFile()));
			out.writeObject(result);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure, such as a missing file or a class that no longer matches the stored object,
	 * gives null.
	 */
	private QuerySplashImagesResult load() {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(listFile()));
			QuerySplashImagesResult result = (QuerySplashImagesResult) in.readObject();
			in.close();
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/** The saved images not yet on disk, with the path each goes to. */
	public List<ImageDownloader.DownloadItem> getDownloadItems() {
		List<ImageDownloader.DownloadItem> items = new ArrayList<ImageDownloader.DownloadItem>();
		QuerySplashImagesResult result = load();
		if (result != null) {
			// Images without a URL are skipped, since their file name is derived from it.
			for (QuerySplashImagesResult.SplashImage image : result.mImages) {
				if (image.mUrl == null) {
					continue;
				}
				File file = new File(imageDir(), Md5Util.md5(image.mUrl));
				// Only the file's existence decides, so any file already at that path counts as
				// downloaded.
				if (!file.exists()) {
					items.add(new ImageDownloader.DownloadItem(image.mUrl, file.getAbsolutePath()));
				}
			}
		}
		return items;
	}
}
