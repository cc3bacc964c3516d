/*
 * Draws a list of recorded gains, one pixel column per frame, scaled to the largest gain, with an
 * optional playback line. All conversions between pixels, milliseconds and seconds use one fixed
 * milliseconds-per-pixel value from setupWave. Touches go through WaveformView.reportTouch to the
 * shared listener.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The live waveform of a recording: one pixel column per frame of samplesPerFrame samples, so a
 * pixel stands for a fixed time. Touches are reported to a WaveformView.WaveformListener.
 */
public class WaveformRecordView extends View {

	private final Paint mWavePaint = new Paint();
	private final Paint mPlaybackPaint = new Paint();
	private WaveformView.WaveformListener mListener;
	private List<Integer> mData;
	/**
	 * With these defaults, one frame, and so one pixel, is 320 * 1000 / 16000 = 20 ms.
	 */
	private int mSampleRate = 16000;
	private int mSamplesPerFrame = 320;
	private int mPlayback = -1;

	public WaveformRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWavePaint.setColor(Color.rgb(0, 150, 220));
		mPlaybackPaint.setColor(Color.rgb(230, 60, 60));
	}

	public void setListener(WaveformView.WaveformListener listener) {
		mListener = listener;
	}

	public void setupWave(int sampleRate, int samplesPerFrame) {
		mSampleRate = sampleRate;
		mSamplesPerFrame = samplesPerFrame;
	}

	/** Shows the frame gains; redraw asks for a redraw at once. */
	public void setWaveData(List<Integer> data, boolean redraw) {
		// The list is kept rather than copied, so gains added to it appear at the next redraw.
		mData = data;
		if (redraw) {
			invalidate();
		}
	}

	/**
	 * This does not invalidate; the line moves at the next draw.
	 */
	public void setPlayback(int pix) {
		mPlayback = pix;
	}

	private double msPerPixel() {
		return mSamplesPerFrame * 1000.0 / mSampleRate;
	}

	/** The pixel of a play position in milliseconds. */
	public int getPixByPosition(int msec) {
		// Example: 1000 ms at 20 ms per pixel gives pixel 50; fractions are truncated.
		return (int) (msec / msPerPixel());
	}

	/** The play position in milliseconds of a pixel. */
	public int getPositionByPix(int pix) {
		return (int) (pix * msPerPixel());
	}

	/** The seconds that pix pixels stand for. */
	public double getDurationByPix(int pix) {
		return pix * msPerPixel() / 1000.0;
	}

	/** The seconds of count frames. */
	public double getDurationByCount(int count) {
		// One frame is one pixel, so a frame count converts like a pixel count.
		return getDurationByPix(count);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mListener == null ? super.onTouchEvent(event) : WaveformView.reportTouch(mListener, event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData != null) {
			int max = 1;
			for (Integer g : mData) {
				max = Math.max(max, g);
			}
			int mid = getHeight() / 2;
			for (int x = 0; x < mData.size() && x < getWidth(); x++) {
				// Each column reaches h above the middle and h+1 below it. max starts at 1, so an
				// all-zero list draws flat lines without dividing by zero. Frames beyond the view
				// width are not drawn.
				int h = mData.get(x) * (mid - 2) / max;
				canvas.drawLine(x, mid - h, x, mid + 1 + h, mWavePaint);
			}
		}
		if (mPlayback >= 0) {
			canvas.drawLine(mPlayback, 0, mPlayback, getHeight(), mPlaybackPaint);
		}
		if (mListener != null) {
			mListener.waveformDraw();
		}
	}
}
