/*
 * Splits the view height evenly among the index characters and maps a touch's Y to one of them.
 * While touched, it highlights that character, shows it in the optional text view, and scrolls the
 * list to the position that the adapter's SectionIndexer gives for it, unwrapping a header adapter
 * first. Lifting or cancelling the touch hides the text view.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 列表右侧的字母索引栏: 触摸某个字母时列表滚到该字母的第一行 (列表的适配器实现SectionIndexer,
 * getPositionForSection收到字母的字符值), 并在提示框中显示该字母.
 */
public class SideBar extends View {
	private char[] mChars = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
			'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
	private ListView mListView;
	private TextView mTextView;
	private int mSelected = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachListView(Context context, ListView listView) {
		mListView = listView;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setCharTable(char[] chars) {
		mChars = chars;
		invalidate();
	}

	/** 列表滚动时标出当前的字母 */
	public void setSelectIndexByChar(char c) {
		for (int i = 0; i < mChars.length; i++) {
			if (mChars[i] == c) {
				mSelected = i;
				invalidate();
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: a height of 540 with 27 characters gives 20 px each, so Y 105 gives index 5,
		// 'E' in the default table. The clamp keeps touches above or below the bar in range.
		int index = (int) (event.getY() / getHeight() * mChars.length);
		index = Math.max(0, Math.min(mChars.length - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		mSelected = index;
		if (mTextView != null) {
			mTextView.setText(String.valueOf(mChars[index]));
			mTextView.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			Adapter adapter = mListView.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter instanceof SectionIndexer) {
				// The section passed is the character itself, widened to int, not its index.
				int position = ((SectionIndexer) adapter).getPositionForSection(mChars[index]);
				// A negative position leaves the list where it is.
				if (position >= 0) {
					mListView.setSelection(position);
				}
			}
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = (float) getHeight() / mChars.length;
		mPaint.setTextSize(h * 0.7f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mChars.length; i++) {
			mPaint.setColor(i == mSelected ? Color.BLUE : Color.GRAY);
			// The text is 0.7 of a cell high, with its baseline 0.2 of a cell above the cell's
			// bottom, which places each character near the middle of its slot.
			canvas.drawText(String.valueOf(mChars[i]), getWidth() / 2f, h * (i + 1) - h * 0.2f, mPaint);
		}
	}
}
