/*
 * Each setText call rebuilds the rows: the text is split on newlines, and each line becomes a
 * TextView inflated from rowLayout and stacked vertically.
 */
package com.iflytek.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows a text one line per row, each row a TextView inflated from the given layout. */
public class TextViewGroup extends LinearLayout {

	public TextViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** @param spacingDp the space above every row but the first */
	public void setText(String text, int rowLayout, float spacingDp) {
		removeAllViews();
		int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
				getResources().getDisplayMetrics());
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			// Inflating with this parent but without attaching gives the row LinearLayout params,
			// so the cast below holds. The root of the row layout must be a TextView.
			TextView row = (TextView) LayoutInflater.from(getContext()).inflate(rowLayout, this, false);
			row.setText(lines[i]);
			LayoutParams params = (LayoutParams) row.getLayoutParams();
			params.topMargin = i == 0 ? 0 : spacing;
			addView(row, params);
		}
	}
}
