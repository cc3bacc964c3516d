// Stand-in for XRecyclerView: a RecyclerView that asks its LoadingListener for more when it is
// scrolled to its last item, until loading more is disabled or no more data is left.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class XRecyclerView extends RecyclerView {

	/**
	 * XRecyclerView's own LoadingListener also declares onRefresh for its pull-to-refresh header;
	 * there is no header here, so only onLoadMore exists.
	 */
	public interface LoadingListener {
		void onLoadMore();
	}

	private LoadingListener mLoadingListener;
	private boolean mLoadingMoreEnabled = true;
	private boolean mLoadingMore;
	private boolean mNoMore;

	private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			mLoadingMore = false;
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			mLoadingMore = false;
		}
	};

	public XRecyclerView(Context context) {
		super(context);
	}

	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLoadingListener(LoadingListener listener) {
		mLoadingListener = listener;
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		mLoadingMoreEnabled = enabled;
		mLoadingMore = false;
	}

	/** With true, scrolling to the end asks for nothing more until reset(). */
	public void setNoMore(boolean noMore) {
		mNoMore = noMore;
		mLoadingMore = false;
	}

	/** A new first page: loading more may start again. */
	public void reset() {
		mNoMore = false;
		mLoadingMore = false;
	}

	/** Ends a load-more; result &gt; 0 added rows, 0 gave nothing, &lt; 0 failed. */
	public void loadMoreComplete(int result) {
		mLoadingMore = false;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		Adapter old = getAdapter();
		if (old != null) {
			old.unregisterAdapterDataObserver(mDataObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(mDataObserver);
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		if (dy > 0) {
			checkLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE) {
			checkLoadMore();
		}
	}

	private void checkLoadMore() {
		if (mLoadingListener == null || !mLoadingMoreEnabled || mNoMore || mLoadingMore) {
			return;
		}
		LayoutManager layoutManager = getLayoutManager();
		Adapter adapter = getAdapter();
		if (!(layoutManager instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() == 0) {
			return;
		}
		int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		if (last >= adapter.getItemCount() - 1) {
			mLoadingMore = true;
			mLoadingListener.onLoadMore();
		}
	}
}
