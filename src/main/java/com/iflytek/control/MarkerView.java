/*
 * Turns touches, focus and D-pad keys on a marker image into MarkerListener calls, and redraws
 * notify the listener too. Touch positions are the raw screen X, which does not shift when the
 * marker view itself is moved during a drag. With no listener, the view behaves as a plain
 * ImageView.
 */
package com.iflytek.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable selection marker over a WaveformView. Touches and arrow keys are reported to the
 * listener in raw screen coordinates.
 */
public class MarkerView extends ImageView {

	public interface MarkerListener {
		void markerTouchStart(MarkerView marker, float pos);

		void markerTouchMove(MarkerView marker, float pos);

		void markerTouchEnd(MarkerView marker);

		void markerFocus(MarkerView marker);

		void markerLeft(MarkerView marker, int velocity);

		void markerRight(MarkerView marker, int velocity);

		void markerEnter(MarkerView marker);

		void markerKeyUp();

		void markerDraw();
	}

	private MarkerListener mListener;

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(MarkerListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListener == null) {
			return super.onTouchEvent(event);
		}
		// With a listener set, every touch is consumed. Actions other than down, move and up, such
		// as cancel, are dropped without a callback.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Taking focus on touch lets later D-pad keys reach this marker, and it triggers
			// markerFocus through onFocusChanged.
			requestFocus();
			mListener.markerTouchStart(this, event.getRawX());
			break;
		case MotionEvent.ACTION_MOVE:
			mListener.markerTouchMove(this, event.getRawX());
			break;
		case MotionEvent.ACTION_UP:
			mListener.markerTouchEnd(this);
			break;
		}
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
		if (gainFocus && mListener != null) {
			mListener.markerFocus(this);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mListener != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// The velocity is the repeat count plus one: 1 for the first press, and one more
				// for each auto-repeat while the key is held.
				mListener.markerLeft(this, event.getRepeatCount() + 1);
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				mListener.markerRight(this, event.getRepeatCount() + 1);
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				mListener.markerEnter(this);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mListener != null) {
			// markerKeyUp fires when any key is released, not only the keys handled in onKeyDown.
			mListener.markerKeyUp();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		super.onDraw(canvas);
		if (mListener != null) {
			// This runs after every draw of the marker, after the image itself is drawn.
			mListener.markerDraw();
		}
	}
}
