/*
 * Maps a whole sound file onto the pixels between a 16 px padding on each side and draws its frame
 * gains there, colouring the columns inside the selection. Seconds, milliseconds and frames
 * convert to pixels through the file's duration over that wave width. setSoundFile resets the
 * selection to the full wave and clears the playback line. reset drops the file, which leaves the
 * view empty and makes hasSelection false.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.ui.create.soundfile.CheapSoundFile;

/**
 * Draws a sound file's frame gains across the view's width, with the selection between two
 * pixel positions and a playback line. Positions are view pixels: the wave runs from
 * getWaveStart() to getWaveEnd(), which span the whole file.
 */
public class WaveformView extends View {

	public interface WaveformListener {
		void waveformTouchStart(float x);

		void waveformTouchMove(float x);

		void waveformTouchEnd();

		void waveformFling(float velocity);

		void waveformDraw();
	}

	private static final int PADDING = 16;

	private final Paint mWavePaint = new Paint();
	private final Paint mSelectedPaint = new Paint();
	private final Paint mPlaybackPaint = new Paint();
	private WaveformListener mListener;
	private CheapSoundFile mSoundFile;
	private int mSelectionStart;
	private int mSelectionEnd;
	private int mPlayback = -1;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWavePaint.setColor(Color.rgb(150, 150, 150));
		mSelectedPaint.setColor(Color.rgb(0, 150, 220));
		mPlaybackPaint.setColor(Color.rgb(230, 60, 60));
	}

	public void setListener(WaveformListener listener) {
		mListener = listener;
	}

	public void setSoundFile(CheapSoundFile soundFile) {
		mSoundFile = soundFile;
		mSelectionStart = getWaveStart();
		mSelectionEnd = getWaveEnd();
		mPlayback = -1;
		invalidate();
	}

	public void reset() {
		mSoundFile = null;
		mPlayback = -1;
		invalidate();
	}

	public boolean hasSelection() {
		return mSoundFile != null;
	}

	private int viewWidth() {
		int w = getWidth();
		// Before layout the width is 0, so the screen width is used; this lets setSoundFile
		// compute positions before the view is measured.
		return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
	}

	public int getWaveStart() {
		return PADDING;
	}

	public int getWaveEnd() {
		// The end stays at least one pixel past the start, so waveWidth is never 0, even in a very
		// narrow view.
		return Math.max(PADDING + 1, viewWidth() - PADDING);
	}

	public int getFirstStartPos() {
		return getWaveStart();
	}

	public int getFirstEndPos() {
		return getWaveEnd();
	}

	private double durationSeconds() {
		if (mSoundFile == null || mSoundFile.getSampleRate() == 0) {
			return 0;
		}
		// Example: 1000 frames of 320 samples at 16000 Hz gives 20 seconds. No file or a zero
		// sample rate gives 0.
		return (double) mSoundFile.getNumFrames() * mSoundFile.getSamplesPerFrame() / mSoundFile.getSampleRate();
	}

	private int waveWidth() {
		return getWaveEnd() - getWaveStart();
	}

	public double pixelsToSeconds(int pixels) {
		// Example: 20 s over a 400 px wave makes 100 px equal 5 s; with no file the result is 0.
		return pixels * durationSeconds() / waveWidth();
	}

	public int pixelsToMillisecs(int pixels) {
		return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
	}

	public int secondsToPixels(double seconds) {
		double d = durationSeconds();
		// Rounds to the nearest pixel; with a zero duration, every time maps to pixel 0.
		return d == 0 ? 0 : (int) (seconds * waveWidth() / d + 0.5);
	}

	public int millisecsToPixels(int msecs) {
		return secondsToPixels(msecs / 1000.0);
	}

	public int secondsToFrames(double seconds) {
		if (mSoundFile == null) {
			return 0;
		}
		// Example: 5 s at 16000 Hz with 320 samples per frame is frame 250.
		return (int) (seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
	}

	public void setSelection(int start, int end) {
		// This does not invalidate, so the new selection shows at the next draw.
		mSelectionStart = start;
		mSelectionEnd = end;
	}

	public int getPlayback() {
		return mPlayback;
	}

	public void setPlayback(int pos) {
		mPlayback = pos;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mListener == null ? super.onTouchEvent(event) : reportTouch(mListener, event);
	}

	/** Hands a touch on a waveform to its listener. */
	static boolean reportTouch(WaveformListener listener, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			listener.waveformTouchStart(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			listener.waveformTouchMove(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			listener.waveformTouchEnd();
			break;
		}
		// The event is always consumed, so the rest of the gesture keeps coming here; cancel and
		// other actions are not reported.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSoundFile == null) {
			return;
		}
		int[] gains = mSoundFile.getFrameGains();
		int frames = mSoundFile.getNumFrames();
		int max = 1;
		for (int i = 0; i < frames; i++) {
			max = Math.max(max, gains[i]);
		}
		int mid = getHeight() / 2;
		int start = getWaveStart();
		int width = waveWidth();
		for (int x = 0; x < width; x++) {
			// Each column samples one frame in proportion to its place on the wave, and the long
			// product keeps long files on wide views from overflowing. Example: 1000 frames over
			// 400 px puts x 100 at frame 250.
			int frame = (int) ((long) x * frames / width);
			int h = frame < frames ? gains[frame] * (mid - 2) / max : 0;
			int px = start + x;
			// The selection is half-open: the start pixel is inside it and the end pixel is
			// outside.
			Paint p = px >= mSelectionStart && px < mSelectionEnd ? mSelectedPaint : mWavePaint;
			canvas.drawLine(px, mid - h, px, mid + 1 + h, p);
		}
		if (mPlayback >= 0) {
			// Playback is a view pixel and is not offset by the padding.
			canvas.drawLine(mPlayback, 0, mPlayback, getHeight(), mPlaybackPaint);
		}
		if (mListener != null) {
			mListener.waveformDraw();
		}
	}
}
