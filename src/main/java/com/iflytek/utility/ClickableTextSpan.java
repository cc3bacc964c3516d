/*
 * A clickable text span that forwards clicks to a listener with a fixed view instead of the tapped
 * text view, and paints its own background.
 */
package com.iflytek.utility;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A span that calls a click listener with the given view, drawn with the given background
 * colour ("#aarrggbb"); the pressed colour is kept for the text view's highlight.
 */
public class ClickableTextSpan extends ClickableSpan {

	private final View.OnClickListener mListener;
	private final View mView;
	private final int mBgColor;
	private final int mPressedColor;

	public ClickableTextSpan(View.OnClickListener listener, View view, String bgColor, String pressedColor) {
		mListener = listener;
		mView = view;
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so bad
		// colours fail when the span is constructed.
		mBgColor = Color.parseColor(bgColor);
		mPressedColor = Color.parseColor(pressedColor);
	}

	public int getPressedColor() {
		return mPressedColor;
	}

	@Override
	public void onClick(View widget) {
		if (mListener != null) {
			// The view stored at construction is passed, not the widget that was tapped.
			mListener.onClick(mView);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.bgColor = mBgColor;
		// super is not called, so ClickableSpan's link colour and underline are not applied.
		ds.setUnderlineText(false);
	}
}
