/*
 * Provides a fragment-hosting activity whose title area is a frame that can take a caller-supplied
 * view. setHeaderView only stores the view. onCreate then clears the frame and puts the stored
 * view into it, so the view must be set before this class's onCreate runs.
 */
package com.iflytek.ui.create;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.iflytek.essentialring.R;
import com.iflytek.ui.BaseFragmentActivity;

/**
 * 类说明：可设置自定义标题栏的Fragment Activity
 */
public abstract class BaseDiyTitleFragmentActivity2 extends BaseFragmentActivity implements View.OnClickListener{

	private FrameLayout mTitleContainer;
	private View mHeaderView;

	@Override
	protected int getLayoutID() {
		return R.layout.diy_fragment_title_activity2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleContainer = (FrameLayout)findViewById(R.id.title_layout);
		if (mHeaderView != null) {
			mTitleContainer.removeAllViews();
			mTitleContainer.addView(mHeaderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * Calling this after onCreate changes nothing on screen, because nothing adds the view to the
	 * frame again.
	 */
	public void setHeaderView(View header){
		mHeaderView = header;
	}

	@Override
	public void onClick(View v) {

	}
}
