/*
 * Pairs an edit text with a ListView that the caller supplies, used as its word list. A text
 * watcher passes every text before a change, and the text after a change only when it reaches the
 * threshold, to the TextChangeListener. showHistory makes the list visible only when the adapter
 * has rows and the text is long enough, and hides it otherwise. setAdapterView must be called
 * before the list can show.
 */
package com.iflytek.control;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A search box that shows its words (history or suggestions) in a list view of the screen
 * instead of a drop-down. Text changes of at least `threshold` characters go to the
 * TextChangeListener; a tap on a row goes to the item click listener and closes the list.
 */
public class ListHistoryEditText extends EditText {

	public interface TextChangeListener {
		void beforeEditTextChange(String content);

		void afterEditTextChange(String content);
	}

	private ListView mAdapterView;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private TextChangeListener mTextChangeListener;
	private boolean mAlwaysShowHistory;
	/**
	 * The minimum text length. setThreshold keeps it at 1 or more, so empty text never reaches
	 * afterEditTextChange and never shows the list.
	 */
	private int mThreshold = 1;

	public ListHistoryEditText(Context context) {
		this(context, null);
	}

	public ListHistoryEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ListHistoryEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// beforeEditTextChange gets the text as it was before the edit, with no length
				// check.
				if (mTextChangeListener != null) {
					mTextChangeListener.beforeEditTextChange(s.toString());
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mTextChangeListener != null && s.length() >= mThreshold) {
					mTextChangeListener.afterEditTextChange(s.toString());
				}
			}
		});
	}

	public void setAdapterView(ListView listView) {
		mAdapterView = listView;
		// This replaces any item click listener already on the list view. The list is hidden
		// before the caller's listener runs, so that listener sees it closed.
		mAdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissHistory();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// If no list view is set yet, the adapter is only stored, and showHistory attaches it
		// later.
		if (mAdapterView != null) {
			mAdapterView.setAdapter(adapter);
		}
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnTextChangedListener(TextChangeListener listener) {
		mTextChangeListener = listener;
	}

	public void setThreshold(int threshold) {
		mThreshold = Math.max(1, threshold);
	}

	/** Shows the list even while the box has no focus. */
	public void setAlwaysShowHistory(boolean always) {
		mAlwaysShowHistory = always;
	}

	/** Whether the user is at the box, so that its list may show. */
	public boolean canShowHistory() {
		return mAlwaysShowHistory || hasFocus();
	}

	/** Shows the list for the text, when it has rows. */
	public void showHistory(CharSequence text, int selection) {
		if (mAdapterView == null) {
			return;
		}
		if (mAdapter != null && mAdapter.getCount() > 0 && text != null && text.length() >= mThreshold) {
			// The adapter is set again only when it differs, so repeated calls while typing do not
			// reset the list view each time.
			if (mAdapterView.getAdapter() != mAdapter) {
				mAdapterView.setAdapter(mAdapter);
			}
			mAdapterView.setSelection(selection);
			mAdapterView.setVisibility(View.VISIBLE);
		} else {
			dismissHistory();
		}
	}

	public void dismissHistory() {
		if (mAdapterView != null) {
			mAdapterView.setVisibility(View.GONE);
		}
	}
}
