/*
 * Reports where a horizontal scroll settles after a finger lifts. The owner calls onTouchEnd,
 * which posts a check 50 ms later. In track mode the check keeps reposting itself while the scroll
 * X still changes, and then calls onScrollStoped and one of the edge or middle callbacks.
 * resetScroll cancels any pending check.
 */
package com.iflytek.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells its listener where the scrolling came to rest once a touch
 * has ended: at the left edge, at the right edge or in the middle. In track mode it watches the
 * fling until the position stops changing.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollConditionListener {
		void onScrollStoped();

		void onScrollToLeftEdge();

		void onScrollToMiddle();

		void onScrollToRightEdge();
	}

	public static final int TRACK_MODE = 1;

	private static final int CHECK_DELAY = 50;

	private OnScrollConditionListener mListener;
	private int mMode;
	/**
	 * -1 means no check is pending; otherwise it is the scroll X seen last, which the next check
	 * compares against.
	 */
	private int mLastX = -1;

	private final Runnable mCheck = new Runnable() {
		@Override
		public void run() {
			int x = getScrollX();
			if (mMode == TRACK_MODE && x != mLastX) {
				mLastX = x;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			mLastX = -1;
			if (mListener == null) {
				return;
			}
			mListener.onScrollStoped();
			// The furthest scroll X is the child width minus the view width. Example: a 900 px
			// child in a 300 px view gives 600. With no child it is 0, and X 0 is reported as the
			// left edge because that test comes first.
			int max = getChildCount() == 0 ? 0 : getChildAt(0).getWidth() - getWidth();
			if (x <= 0) {
				mListener.onScrollToLeftEdge();
			} else if (x >= max) {
				mListener.onScrollToRightEdge();
			} else {
				mListener.onScrollToMiddle();
			}
		}
	};

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollConditionListner(OnScrollConditionListener listener) {
		mListener = listener;
	}

	public void setTrackMode(int mode) {
		mMode = mode;
	}

	/** The touch ended: report where the scrolling comes to rest. */
	public void onTouchEnd() {
		// Removing the old check first keeps only one check queued when touches end in quick
		// succession.
		removeCallbacks(mCheck);
		mLastX = getScrollX();
		postDelayed(mCheck, CHECK_DELAY);
	}

	/** Back to the start, with nothing pending. */
	public void resetScroll() {
		removeCallbacks(mCheck);
		mLastX = -1;
		scrollTo(0, 0);
	}
}
