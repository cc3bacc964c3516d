// Stand-in for the handmark PullToRefresh library (the modified copy the app calls): a small working
// replacement. A drag down at the top (or setRefreshing()) refreshes from the start, a drag up at the
// end refreshes from the end; onRefreshComplete() ends either.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * handmark's Mode also has MANUAL_REFRESH_ONLY and deprecated aliases, which this stub has no
	 * value for.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	/** The side now refreshing, or null. */
	private Mode mRefreshingMode;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private int mHeaderDefaultSize;
	private final int mTouchSlop;
	private float mDownY;
	/** The side being pulled by the current gesture, or null. */
	private Mode mPullMode;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderDefaultSize = (int) (50 * context.getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows the refreshing state of a side (null: none). */
	protected abstract void onRefreshingChanged(Mode refreshingMode);

	protected abstract void onLastUpdatedLabelChanged(CharSequence label);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public final boolean isRefreshing() {
		return mRefreshingMode != null;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** Height of the header and the drag distance that starts a refresh, in pixels. */
	public void setHeaderDefaultSize(int size) {
		mHeaderDefaultSize = size;
	}

	protected int getHeaderDefaultSize() {
		return mHeaderDefaultSize;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		onLastUpdatedLabelChanged(label);
	}

	/** Starts a refresh as if pulled, and calls the listener. */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			startRefreshing(mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
		}
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			// Ends at once with no animation, unlike handmark, which scrolls the header back out
			// of view.
			mRefreshingMode = null;
			onRefreshingChanged(null);
		}
	}

	/** Ends the refresh and shows the given last-update time. */
	public final void onRefreshComplete(String lastUpdatedLabel) {
		setLastUpdatedLabel(lastUpdatedLabel);
		onRefreshComplete();
	}

	protected final void startRefreshing(Mode side) {
		mRefreshingMode = side;
		onRefreshingChanged(side);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (side == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	/** Called when the end of the content comes into view through scrolling. */
	protected final void onEndReached() {
		if (!isRefreshing() && mMode.permitsPullFromEnd()) {
			startRefreshing(Mode.PULL_FROM_END);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullMode = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullMode == null && !isRefreshing()) {
				float dy = ev.getY() - mDownY;
				if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					mPullMode = Mode.PULL_FROM_START;
				} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					mPullMode = Mode.PULL_FROM_END;
				}
			}
			return mPullMode != null;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullMode == null) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			Mode side = mPullMode;
			mPullMode = null;
			// The finger's whole travel is compared with the header size here, while handmark
			// first divides it by a friction of 2, so there the pull must go about twice as far.
			if (action == MotionEvent.ACTION_UP && Math.abs(ev.getY() - mDownY) >= mHeaderDefaultSize
					&& !isRefreshing()) {
				startRefreshing(side);
			}
		}
		// Nothing moves during the pull in this stub, unlike handmark, which scrolls its header or
		// footer into view with the finger.
		return true;
	}
}
