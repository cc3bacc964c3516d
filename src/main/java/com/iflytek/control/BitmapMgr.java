/*
 * Opens an asset stream, decodes it in the pixel format chosen through EBitmap, and always closes
 * the stream.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/** Loads pictures shipped in the app's assets. */
public class BitmapMgr {

	/**
	 * Limits callers to two pixel formats: RGB_565 uses two bytes per pixel with no alpha,
	 * ARGB_8888 four bytes with alpha.
	 */
	public enum EBitmap {
		ARGB_8888(Bitmap.Config.ARGB_8888), RGB_565(Bitmap.Config.RGB_565);

		final Bitmap.Config config;

		EBitmap(Bitmap.Config config) {
			this.config = config;
		}
	}

	/** The asset (a path under assets/) as a bitmap, or null when it is missing or unreadable. */
	public static Bitmap loadBitmap(Context context, String assetPath, EBitmap format) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only a preference; the decoder may still pick another config.
		options.inPreferredConfig = format.config;
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			// decodeStream itself returns null when the data is not an image it can decode.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			// Errors while opening or decoding become null instead of propagating.
			return null;
		} finally {
			if (in != null) {
				// Close errors are ignored, since the result has already been decided.
				try {
					in.close();
				} catch (Exception e) {
					// nothing left to release
				}
			}
		}
	}
}
