/*
 * Adds a hidden layer over the activity's content that holds a menu frame and a shadow strip side
 * by side. attachToActivity moves the existing content inside this view, beneath that layer. Touch
 * handling watches for a horizontal swipe toward the open side, starting anywhere or within 48 dp
 * of the menu's edge. Once the swipe passes the touch slop, the layer becomes visible; a click on
 * the layer outside the menu frame hides it again. On every measure, the menu frame's width is set
 * to this view's width minus the behind offset.
 */
package com.iflytek.slidingmenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Side menu laid over the activity's content. A swipe from the menu's edge (or anywhere, in
 * full-screen touch mode) shows it; a tap on the dimmed rest of the screen hides it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	/** Dimmed full-size layer that holds the menu and its shadow. */
	private final LinearLayout mBehind;
	private final FrameLayout mMenuFrame;
	private final View mShadow;
	private final int mTouchSlop;
	private final int mMarginWidth;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private float mDownX;
	private float mDownY;
	private boolean mCanOpen;
	private boolean mOpenedByDrag;

	public SlidingMenu(Activity activity) {
		super(activity);
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		// 48 dp in pixels: at density 2, the edge margin is 96 px.
		mMarginWidth = (int) (48 * activity.getResources().getDisplayMetrics().density);
		mBehind = new LinearLayout(activity);
		mBehind.setVisibility(View.GONE);
		mBehind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reached only by clicks outside the menu frame, because the frame is clickable
				// and takes its own clicks.
				showContent(true);
			}
		});
		mMenuFrame = new FrameLayout(activity);
		mMenuFrame.setClickable(true);
		mShadow = new View(activity);
		// Both start 0 wide: onMeasure sets the menu's width, and setShadowWidthRes sets the
		// shadow's.
		mBehind.addView(mMenuFrame, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		mBehind.addView(mShadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** LEFT or RIGHT: the side the menu comes from. */
	public void setMode(int mode) {
		mMode = mode;
		mBehind.removeAllViews();
		LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		// The shadow keeps its current layout params and width; the menu's width is reset and set
		// again on the next measure.
		LinearLayout.LayoutParams shadowParams = (LinearLayout.LayoutParams) mShadow.getLayoutParams();
		// For RIGHT, the shadow comes first and the row aligns right, so the menu sits against the
		// right edge.
		if (mode == RIGHT) {
			mBehind.setGravity(Gravity.RIGHT);
			mBehind.addView(mShadow, shadowParams);
			mBehind.addView(mMenuFrame, menuParams);
		} else {
			mBehind.setGravity(Gravity.LEFT);
			mBehind.addView(mMenuFrame, menuParams);
			mBehind.addView(mShadow, shadowParams);
		}
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mShadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	/** Width of the content left uncovered beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How much the uncovered content darkens while the menu is open, 0 to 1. */
	public void setFadeDegree(float degree) {
		// Clamps the degree to 0–1 and uses that share of 255 as the black layer's alpha: 0.35
		// gives 89.
		mBehind.setBackgroundColor(Color.argb((int) (Math.max(0f, Math.min(1f, degree)) * 255), 0, 0, 0));
	}

	public void setMenu(View menu) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Puts this menu into the activity: SLIDING_CONTENT wraps the content view, SLIDING_WINDOW the
	 * whole window (title included).
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		// Only the first child is moved; call this after the activity's content is set, or nothing
		// is wrapped.
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
			// Index 0 puts the content below the menu layer.
			addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		mBehind.setVisibility(View.VISIBLE);
		// Keeps the layer above any child added after it.
		mBehind.bringToFront();
	}

	/** Hides the menu; the change is immediate, with or without animate. */
	public void showContent(boolean animate) {
		mBehind.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The menu's width is this view's width minus the offset, never below 0: 1080 − 150 gives
		// 930.
		mMenuFrame.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never takes touches while the menu is open, so clicks reach the layer and the menu.
		if (isMenuShowing() || mTouchModeAbove == TOUCHMODE_NONE) {
			return false;
		}
		// Returns true only when the swipe opens the menu; the children then get ACTION_CANCEL,
		// and the rest of the gesture comes to onTouchEvent.
		return trackOpenGesture(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// After a swipe opens the menu, the rest of that gesture is consumed here until it ends.
		if (mOpenedByDrag) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mOpenedByDrag = false;
			}
			return true;
		}
		// Returning mCanOpen on the down keeps this gesture coming here; false gives up the rest
		// of the gesture.
		if (!isMenuShowing() && mTouchModeAbove != TOUCHMODE_NONE) {
			// No child took the gesture: follow it while it may still open the menu.
			return trackOpenGesture(ev) || mCanOpen;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a swipe from the menu's side; true once it has opened the menu. */
	private boolean trackOpenGesture(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Full-screen mode allows any start point; otherwise the down must fall within the
			// margin of the menu's edge.
			mCanOpen = mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| (mMode == RIGHT ? mDownX >= getWidth() - mMarginWidth : mDownX <= mMarginWidth);
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance moved toward the open side: for LEFT, a move from x 20 to x 50 is 30.
			float dx = mMode == RIGHT ? mDownX - ev.getX() : ev.getX() - mDownX;
			// Opens only when that distance exceeds both the slop and the vertical travel: with a
			// slop of 16, dx 30 and dy 10 open the menu.
			if (mCanOpen && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mCanOpen = false;
				mOpenedByDrag = true;
				showMenu();
				return true;
			}
			break;
		default:
			// Any other action, such as up, cancel or a second pointer, ends the chance to open.
			mCanOpen = false;
			break;
		}
		return false;
	}
}
