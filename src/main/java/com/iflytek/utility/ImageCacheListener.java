/*
 * Receives the image cache's per-image callback and only logs the id and URI, which LogUtil writes
 * in debug builds only.
 */
package com.iflytek.utility;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import edu.mit.mobile.android.imagecache.ImageCache;

/**
 * The application's own listener on the image cache: logs each image that finished loading.
 */
public class ImageCacheListener implements ImageCache.OnImageLoadListener {

	@Override
	public void onImageLoaded(int id, Uri imageUri, Drawable image) {
		LogUtil.log("ImageCache", "loaded " + id + " " + imageUri);
	}
}
