/*
 * Refreshes itself in a loop: startProgress posts mTick, which invalidates the view and reposts
 * itself while mRunning is set. Each redraw pulls fresh values from the provider, so the view
 * keeps no progress of its own. stopProgress ends the loop.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills as playback goes on. While started it asks its provider for the position and
 * the length (ms) and redraws itself every 100 ms.
 */
public class CircleProgress extends View {

	public interface ProgressProvider {
		int getCurProgressInMilli();

		int getMaxProgressInMilli();
	}

	private ProgressProvider mProvider;
	/**
	 * mTick checks this before each reschedule, so clearing it stops the loop even when a tick is
	 * already queued.
	 */
	private boolean mRunning;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	/**
	 * Runs on the UI thread through the view's handler.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				invalidate();
				postDelayed(this, 100);
			}
		}
	};

	public CircleProgress(Context context) {
		super(context);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProvider(ProgressProvider provider) {
		mProvider = provider;
	}

	/** Starts following playback, which is now at the given position. */
	public void startProgress(int position) {
		// Removing first keeps a repeated start from running two loops at once.
		removeCallbacks(mTick);
		mRunning = true;
		post(mTick);
	}

	public void stopProgress() {
		mRunning = false;
		// Also drops a tick that is already posted.
		removeCallbacks(mTick);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mProvider == null) {
			return;
		}
		int max = mProvider.getMaxProgressInMilli();
		int cur = mProvider.getCurProgressInMilli();
		// A zero or negative length draws nothing, which also avoids dividing by zero.
		if (max <= 0) {
			return;
		}
		// The ring's thickness is a twelfth of the width, at least 2 px: a 120 px wide view draws
		// a 10 px stroke.
		float stroke = Math.max(2, getWidth() / 12f);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xff2bb3f0);
		// Inset by half the stroke so the line stays inside the view, for example 5 px on each
		// side for a 10 px stroke.
		mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		// The sweep starts at the top (-90 degrees) and runs clockwise, with cur capped at max:
		// 30000 of 120000 ms gives 90 degrees.
		canvas.drawArc(mRect, -90, 360f * Math.min(cur, max) / max, false, mPaint);
	}
}
