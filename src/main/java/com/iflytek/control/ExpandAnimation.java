/*
 * Measures the view once, makes it visible at height 0, then animates its layout height up to the
 * measured height. It ends at wrap content, so later content changes resize the view normally.
 */
package com.iflytek.control;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shows a view by growing its height from 0 to its full height.
 */
public class ExpandAnimation extends Animation {

	private final View mView;
	private final int mHeight;

	public ExpandAnimation(View view, int duration) {
		mView = view;
		// The width is capped at the parent's width and the height is left unbounded, which gives
		// the view's natural height; the parent must already be attached and laid out.
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeight = view.getMeasuredHeight();
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().height = interpolatedTime >= 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
				: (int) (mHeight * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
