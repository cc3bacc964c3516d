/*
 * A text view limited to two lines that sets its text and puts a flag icon at its right end.
 */
package com.iflytek.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iflytek.essentialring.R;

/**
 * A title over up to two lines, with a flag icon after it: 8 hot, 4 new (as
 * RingResItem.isNewOrHotRing gives them); 0 shows none.
 */
public class MultiLineTextView extends TextView {

	public MultiLineTextView(Context context) {
		super(context);
		setMaxLines(2);
	}

	public MultiLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(2);
	}

	public void setTextWithFlag(String text, int flag) {
		setText(text);
		int icon = 0;
		// Bit 8 wins over bit 4, so flag 12 shows the hot icon. A resource id of 0 clears any icon
		// left from an earlier call.
		if ((flag & 8) != 0) {
			icon = R.drawable.ringtype_hot;
		} else if ((flag & 4) != 0) {
			icon = R.drawable.ringtype_new;
		}
		setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
	}
}
