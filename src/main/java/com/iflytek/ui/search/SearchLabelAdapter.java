/*
 * Lays out a list of search keywords two per row, turning each word into a clickable label that
 * reports its text to an OnSearchKeyWordsListener. getCount maps the flat word list onto rows.
 * getView reads the words at indexes 2*position and 2*position+1 into a recycled two-label row.
 * Each label keeps its own KeywordClickListener in its view tag, and that listener is reused and
 * pointed at the new word when the row is recycled. replaceData swaps the whole list and asks the
 * list view to redraw.
 */
package com.iflytek.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.essentialring.R;

import java.util.ArrayList;
import java.util.List;

public class SearchLabelAdapter extends BaseAdapter {
	private List<String> mWordList = new ArrayList<String>();
	private LayoutInflater mLayoutInflater;
	private OnSearchKeyWordsListener mListener;

	public SearchLabelAdapter(Context context, List<String> list,
			OnSearchKeyWordsListener listener) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mWordList = list;
		mListener = listener;
	}

	public int getCount() {
		if (mWordList != null) {
			// Rows needed for two words per row, rounded up: 5 words give 5/2 + 5%2 = 2 + 1 = 3
			// rows, 4 words give 2 rows, and an empty list gives 0.
			return mWordList.size() / 2 + mWordList.size() % 2;
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		return mWordList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.search_label_item,
					null);
			holder.mKeyWordTv1 = (TextView) convertView
					.findViewById(R.id.keyword1);
			holder.mKeyWordTv2 = (TextView) convertView
					.findViewById(R.id.keyword2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row position maps to word indexes, so row 2 shows words 4 and 5.
		int pos1 = position * 2;
		if (pos1 >= 0 && pos1 < mWordList.size()) {
			String str = mWordList.get(pos1);
			holder.mKeyWordTv1.setText(str);
			// The tag holds this label's listener from an earlier binding; it is reused through
			// setParam, and only the first binding of a label creates and stores one.
			KeywordClickListener listener = (KeywordClickListener) holder.mKeyWordTv1
					.getTag();
			if (listener == null) {
				listener = new KeywordClickListener(str);
				holder.mKeyWordTv1.setTag(listener);
			} else {
				listener.setParam(str);
			}
			holder.mKeyWordTv1.setOnClickListener(listener);
		}
		int pos2 = pos1 + 1;
		if (pos2 >= 0 && pos2 < mWordList.size()) {
			String str = mWordList.get(pos2);
			holder.mKeyWordTv2.setText(str);
			holder.mKeyWordTv2.setVisibility(View.VISIBLE);
			KeywordClickListener listener = (KeywordClickListener) holder.mKeyWordTv2
					.getTag();
			if (listener == null) {
				listener = new KeywordClickListener(str);
				holder.mKeyWordTv2.setTag(listener);
			} else {
				listener.setParam(str);
			}
			holder.mKeyWordTv2.setOnClickListener(listener);
		} else {
			// With an odd word count the last row has no second word. INVISIBLE keeps the label's
			// space in the row. Clearing the click listener stops a recycled label from firing
			// with the word it showed before.
			holder.mKeyWordTv2.setVisibility(View.INVISIBLE);
			holder.mKeyWordTv2.setOnClickListener(null);
		}

		return convertView;
	}

	public void replaceData(List<String> list) {
		this.mWordList = list;
		notifyDataSetChanged();
	}

	private static final class ViewHolder {
		public TextView mKeyWordTv1;
		public TextView mKeyWordTv2;
	}

	/**
	 * Carries the word currently shown by one label. If the adapter's listener is null, clicks do
	 * nothing.
	 */
	private class KeywordClickListener implements View.OnClickListener {
		private String mKeyWord;

		public KeywordClickListener(String keyWord) {
			mKeyWord = keyWord;
		}

		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClickKeyWord(mKeyWord);
			}
		}

		public void setParam(String keyWord) {
			this.mKeyWord = keyWord;
		}
	}

	public interface OnSearchKeyWordsListener {
		public void onClickKeyWord(String key);
	}
}
