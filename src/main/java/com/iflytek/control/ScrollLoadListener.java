/*
 * onScroll records whether the last item is visible; when scrolling then goes idle, the listener's
 * execute(false) is called.
 */
package com.iflytek.control;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list is scrolled to its last item.
 */
public class ScrollLoadListener implements AbsListView.OnScrollListener {

	public interface AppItemClickListener {
		void execute(boolean force);
	}

	private final AppItemClickListener mListener;
	private boolean mAtEnd;

	public ScrollLoadListener(AppItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first 10, 5 visible, 15 total gives true. An empty list never counts as at the
		// end.
		mAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mAtEnd && mListener != null) {
			mListener.execute(false);
		}
	}
}
