/*
 * Passes every count, item, id and view request straight to the wrapped adapter, so the list shows
 * exactly the inner rows in the inner order. getInnerAdapter hands out the wrapped adapter itself.
 */
package com.iflytek.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * A list adapter that shows an inner adapter's rows (and the list ads placed between them).
 */
public class AdapterWrapper extends BaseAdapter {

	/**
	 * Fixed at construction and must not be null, because every method calls into it.
	 */
	private final ListAdapter mInner;

	public AdapterWrapper(ListAdapter inner) {
		mInner = inner;
	}

	public ListAdapter getInnerAdapter() {
		return mInner;
	}

	@Override
	public int getCount() {
		return mInner.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mInner.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mInner.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is passed on unchanged, so any view recycling is done by the inner adapter.
		return mInner.getView(position, convertView, parent);
	}
}
