/*
 * Animates a view's layout height from its measured height down to 0, then marks it gone and sets
 * its height back to wrap content, so the view shows at natural size next time.
 */
package com.iflytek.control;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Hides a view by shrinking its height to 0; then it is gone, with its height restored.
 */
public class CollapseAnimation extends Animation {

	private final View mView;
	private final int mHeight;

	public CollapseAnimation(View view, int duration) {
		mView = view;
		// The height is read once, here, so the view must already be laid out; an unmeasured view
		// reads 0 and stays at 0 throughout.
		mHeight = view.getHeight();
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime >= 1) {
			mView.setVisibility(View.GONE);
			mView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			mView.getLayoutParams().height = mHeight - (int) (mHeight * interpolatedTime);
		}
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
