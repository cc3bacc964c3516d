/*
 * Extends SimpleCursorAdapter to show a single, disabled loading row while the cursor is null or
 * its row count differs from expectedCount. changeCursor and swapCursor recompute that loading
 * flag, and setLoading notifies observers only when the flag flips. setViewImage shows a
 * placeholder drawable and stores the image URI in the ic__uri tag. When several columns map to
 * one view, it uses the first column that is not null.
 */
package edu.mit.mobile.android.imagecache;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.essentialring.R;

import java.util.Iterator;
import java.util.List;

public class SimpleThumbnailCursorAdapter extends SimpleCursorAdapter {

	protected SimpleThumbnailCursorAdapter() {
		super(null, 0, null, null, null);
	}

	private SparseArray<List<String>> columnNames;
	private int[] columnIds;
	/**
	 * Parallel to columnIds: each entry is the placeholder for the view whose id sits at the same
	 * index.
	 */
	private Drawable[] thumbnails;
	private boolean loading;
	private Context context;
	private View loadingView;
	/**
	 * A value of -1 turns the count check off, so only a null cursor means loading.
	 */
	private int expectedCount = -1;

	private void setThumbnail(ImageView view, String value, Drawable placeholder) {
		view.setImageDrawable(placeholder);

		if (value != null && value.length() > 0) {
			view.setTag(R.id.ic__uri, Uri.parse(value));
		}
		else {
			view.setTag(R.id.ic__uri, null);
		}
	}

	private void setLoading(boolean value) {
		if (value != loading) {
			loading = value;
			// The loading flag changes what getCount, isEnabled and getView return together, so
			// observers are told after each flip.
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}
	}

	private boolean isCountChanged(Cursor cursor) {
		return cursor != null && expectedCount > -1 && cursor.getCount() != expectedCount;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		setLoading(cursor == null || isCountChanged(cursor));
	}

	@Override
	public int getCount() {
		return (loading) ? 1 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret;
		// The loading layout is recognized by its progress id; in normal mode such a view is
		// dropped, so super.getView does not bind data into it.
		final boolean isRecycledView = convertView != null && convertView.getId() == R.id.progress;

		if (loading) {
			if (!isRecycledView) {
				// only inflate this one once, since it will look the same no matter where it's
				// called.
				if (loadingView == null) {
					loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loading, parent, false);
				}

				ret = loadingView;
			}
			else {
				ret = convertView;
			}

		}
		else {
			if (isRecycledView) {
				convertView = null;
			}
			ret = super.getView(position, convertView, parent);
		}

		return ret;
	}

	@Override
	public boolean isEnabled(int position) {
		return (loading) ? false : super.isEnabled(position);
	}

	@Override
	public void setViewImage(ImageView v, String value) {

		final int vid = v.getId();
		for (int i = 0; i < columnIds.length; i++) {
			int id = columnIds[i];
			if (vid == id) {
				List<String> colNames = columnNames.get(vid);
				// With at most one column name, the value SimpleCursorAdapter passed in is used
				// directly.
				if (colNames == null || colNames.size() <= 1) {
					setThumbnail(v, value, thumbnails[i]);
					continue;
				}

				final Cursor c = getCursor();
				for (String colName : colNames) {
					final int colID = c.getColumnIndex(colName);
					// If every listed column is null, the view is left as it was, without the
					// placeholder.
					if (!c.isNull(colID)) {
						value = c.getString(colID);
						setThumbnail(v, value, thumbnails[i]);
						break;
					}
				}
			}
		}

	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		setLoading(cursor == null || isCountChanged(cursor));

		return super.swapCursor(cursor);
	}
}
