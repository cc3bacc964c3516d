/*
 * generate() makes a new random code on each call and draws it; getCode() returns the last code
 * drawn, or null before the first call.
 */
package com.iflytek.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/** Draws a picture check code: four random digits on a light background, a little rotated. */
public class PicCodeGenerator {

	private static final int LENGTH = 4;

	private final Random mRandom = new Random();
	private String mCode;

	public Bitmap generate(int width, int height) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			code.append(mRandom.nextInt(10));
		}
		mCode = code.toString();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(240, 240, 240));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(height * 0.7f);
		// Splits the width into five equal slots: at width 200 the step is 40, and digits start at
		// x 28, 68, 108 and 148.
		float step = width / (float) (LENGTH + 1);
		for (int i = 0; i < LENGTH; i++) {
			// Keeping each channel below 150 makes every digit darker than the 240 grey
			// background.
			paint.setColor(Color.rgb(mRandom.nextInt(150), mRandom.nextInt(150), mRandom.nextInt(150)));
			// save and restore undo each rotation, so the rotation tilts only one digit, by -15 to
			// 14 degrees.
			canvas.save();
			canvas.rotate(mRandom.nextInt(30) - 15, step * (i + 1), height / 2f);
			canvas.drawText(mCode.substring(i, i + 1), step * (i + 0.7f), height * 0.75f, paint);
			canvas.restore();
		}
		return bitmap;
	}

	public String getCode() {
		return mCode;
	}
}
