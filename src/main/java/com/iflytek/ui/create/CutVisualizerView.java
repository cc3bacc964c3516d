/*
 * Draws an audio waveform from the VisualizerView sample bytes once into a cached ALPHA_8 bitmap,
 * and after that only copies the bitmap to the screen. The point arrays and the drawing canvas are
 * released after that first render. Later changes to mBytes or to the view size are not drawn
 * until destroyBitmap recycles the bitmap and clears the cache.
 */
package com.iflytek.ui.create;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.iflytek.essentialring.R;

public class CutVisualizerView extends VisualizerView {
	protected Bitmap mBitmap;

	protected Canvas mCanvas;

	public CutVisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CutVisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CutVisualizerView(Context context) {
		super(context);
	}

	public void destroyBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		setPadding(1, 1, 1, 1);

		if (mBytes == null) {
			return;
		}

		// Only magnitudes are kept, so the upper and lower strokes mirror each other around the
		// centre line.
		byte[] model = new byte[mBytes.length];
		for (int i = 0; i < mBytes.length; i++) {
			model[i] = (byte) Math.abs((int) mBytes[i]);
		}

		// With fewer than three samples nothing is drawn and no bitmap is created.
		if (mBytes.length < 3) {
			return;
		}

		// 波形只绘制一次到缓存位图，之后直接复用
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
			if (mCanvas == null) {
				mCanvas = new Canvas(mBitmap);
			}
			// Each segment takes four floats (x0, y0, x1, y1), with room for one segment per
			// sample.
			if (mPoints == null || mPoints.length < mBytes.length * 4) {
				mPoints = new float[mBytes.length * 4];
				mUpPoints = new float[mBytes.length * 4];
			}

			// The centre and scale come from the visualizer_height dimension, not from the view's
			// measured height.
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.visualizer_height);

			int first = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), mBytes.length);
			// One line segment per pixel of inner width, and at most one per sample.
			for (int i = 0; i < first; i++) {
				// The last index has no next sample, so it gets no diagonal segment.
				if (i != first - 1) {
					mPoints[i * 4] = i + getPaddingLeft();
					// Example with height 90 and a sample of 64: the offset is 64*30/128 = 15, so
					// y0 = 45-15 = 30, and if the next sample is also 64 then y1 = 60.
					mPoints[i * 4 + 1] = height / 2 - model[i] * (height / 3) / 128;
					mPoints[i * 4 + 2] = i + 1 + getPaddingLeft();
					mPoints[i * 4 + 3] = height / 2 + model[i + 1] * (height / 3) / 128;
				}

				// Index 0 is skipped, and each other index gets a vertical line at x=i spanning
				// plus or minus its own magnitude.
				if (i > 0) {
					mUpPoints[i * 4] = i + getPaddingLeft();
					mUpPoints[i * 4 + 1] = height / 2 + model[i] * (height / 3) / 128;
					mUpPoints[i * 4 + 2] = i + getPaddingLeft();
					mUpPoints[i * 4 + 3] = height / 2 - model[i] * (height / 3) / 128;
				}
			}
			mCanvas.drawLines(mPoints, mForePaint);
			mCanvas.drawLines(mUpPoints, mForePaint);
			canvas.drawBitmap(mBitmap, 0, 0, mForePaint);

			// Only the bitmap is kept, so every later onDraw takes the else branch.
			mPoints = null;
			mUpPoints = null;
			mCanvas = null;
		} else {
			canvas.drawBitmap(mBitmap, 0, 0, mForePaint);
		}
	}
}
