// Stand-in for the handmark PullToRefreshListView (the modified copy the app calls): a ListView with a
// refresh header, a load-more footer and an optional back-to-top button. Scrolling to the end loads
// more (pull from end); the list ad slot never has an ad.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public interface OnClickBackTopListener {
		void onClickBackTop();
	}

	private TextView mHeaderText;
	private TextView mFooterText;
	private TextView mBackTopButton;
	private CharSequence mLastUpdatedLabel;
	private boolean mNoMoreShown;
	private Mode mRefreshingSide;
	private int mScrollState;
	private AbsListView.OnScrollListener mOnScrollListener;
	private OnClickBackTopListener mBackTopListener;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// A plain ListView with text labels as header and footer, unlike handmark, whose header
		// and footer are loading layouts with an icon and pull, release and refreshing texts.
		ListView listView = new ListView(context);
		// Header and footer are added before any adapter, so getAdapter() is a HeaderViewListAdapter.
		FrameLayout header = new FrameLayout(context);
		mHeaderText = createLabel(context);
		header.addView(mHeaderText);
		listView.addHeaderView(header, null, false);
		FrameLayout footer = new FrameLayout(context);
		mFooterText = createLabel(context);
		footer.addView(mFooterText);
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(this);
		return listView;
	}

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(View.GONE);
		label.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				getHeaderDefaultSize()));
		return label;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return getRefreshableView().getAdapter();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public void setHeaderDefaultSize(int size) {
		super.setHeaderDefaultSize(size);
		mHeaderText.getLayoutParams().height = size;
		mFooterText.getLayoutParams().height = size;
		mHeaderText.requestLayout();
		mFooterText.requestLayout();
	}

	@Override
	public void setMode(Mode mode) {
		super.setMode(mode);
		if (mode.permitsPullFromEnd()) {
			mNoMoreShown = false;
			updateFooter();
		}
	}

	/** Shows the "all loaded" footer until pulling from the end is allowed again. */
	public void showNoMoreFooter() {
		mNoMoreShown = true;
		updateFooter();
	}

	/** Loads the list ad for a page; no list ad is ever available, so nothing is inserted. */
	public void loadListAd(int pageIndex, String pageTag, Object adSlot, boolean adFree) {
	}

	/** Drops the listeners when the host goes away. */
	public void release() {
		mOnScrollListener = null;
		mBackTopListener = null;
		setOnRefreshListener((OnRefreshListener2<ListView>) null);
	}

	public void setClickBackTopListener(OnClickBackTopListener listener) {
		mBackTopListener = listener;
		if (mBackTopButton == null) {
			mBackTopButton = new TextView(getContext());
			mBackTopButton.setText("\u2191");
			mBackTopButton.setGravity(Gravity.CENTER);
			mBackTopButton.setTextColor(Color.WHITE);
			mBackTopButton.setBackgroundColor(0x80000000);
			mBackTopButton.setVisibility(View.GONE);
			int size = getHeaderDefaultSize();
			LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
			params.setMargins(0, 0, size / 3, size / 3);
			addView(mBackTopButton, params);
			mBackTopButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getRefreshableView().setSelection(0);
					mBackTopButton.setVisibility(View.GONE);
					if (mBackTopListener != null) {
						mBackTopListener.onClickBackTop();
					}
				}
			});
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getCount();
		if (list.getChildCount() == 0 || count == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() >= count - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	protected void onRefreshingChanged(Mode refreshingMode) {
		mRefreshingSide = refreshingMode;
		if (refreshingMode == Mode.PULL_FROM_START) {
			// The header shows only while refreshing, with a fixed text; handmark changes its
			// header text as the pull passes the release point.
			mHeaderText.setText(withLabel("正在刷新..."));
			mHeaderText.setVisibility(View.VISIBLE);
		} else {
			mHeaderText.setVisibility(View.GONE);
		}
		updateFooter();
	}

	@Override
	protected void onLastUpdatedLabelChanged(CharSequence label) {
		mLastUpdatedLabel = label;
		if (mHeaderText.getVisibility() == View.VISIBLE) {
			mHeaderText.setText(withLabel("正在刷新..."));
		}
	}

	private CharSequence withLabel(String text) {
		if (mLastUpdatedLabel == null || mLastUpdatedLabel.length() == 0) {
			return text;
		}
		return text + "\n最近更新: " + mLastUpdatedLabel;
	}

	private void updateFooter() {
		if (mRefreshingSide == Mode.PULL_FROM_END) {
			mFooterText.setText("正在加载...");
			mFooterText.setVisibility(View.VISIBLE);
		} else if (mNoMoreShown) {
			mFooterText.setText("已全部加载");
			mFooterText.setVisibility(View.VISIBLE);
		} else {
			mFooterText.setVisibility(View.GONE);
		}
	}

	private boolean hasItems() {
		ListView list = getRefreshableView();
		return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
	}

	/** Position of the last adapter row (the footer follows it). */
	private int lastItemPosition() {
		ListView list = getRefreshableView();
		return list.getCount() - 1 - list.getFooterViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE && hasItems() && view.getLastVisiblePosition() >= lastItemPosition()) {
			onEndReached();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollState != SCROLL_STATE_IDLE && hasItems() && firstVisibleItem + visibleItemCount > lastItemPosition()) {
			onEndReached();
		}
		if (mBackTopButton != null) {
			mBackTopButton.setVisibility(visibleItemCount > 0 && firstVisibleItem >= visibleItemCount
					? View.VISIBLE : View.GONE);
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
