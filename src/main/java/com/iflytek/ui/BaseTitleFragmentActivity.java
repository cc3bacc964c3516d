/*
 * Adds a title bar on top of BaseFragmentActivity's fragment hosting by returning
 * fragment_title_activity from getLayoutID. The title text comes from getMenuTitle. The back view
 * finishes the activity, and the right button calls an empty hook that subclasses may override.
 */
package com.iflytek.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.essentialring.R;

public abstract class BaseTitleFragmentActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	public abstract String getMenuTitle();

	private TextView mTitleTv;
	private View mBackView;
	private ImageView mRightBtn;
	protected View mFragmetnContainer;
	protected View mTitleLayout;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_title_activity;
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();// 固定fontScale为1比例，防止系统更改
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
	/** 
	 * 不显示标题栏
	 */
	protected void hideTitleLayout() {
		// mTitleLayout is only set in onCreate, so calls before that are ignored.
		if (mTitleLayout != null) {
			mTitleLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackView) {
			onClickBack();
		} else if (v == mRightBtn) {
			onClickRightBtn();
		}
	}

	/**
	 * Subclasses can override this to run extra steps or skip finishing on back.
	 */
	public void onClickBack() {
		finish();
	}

	/**
	 * Empty by default; subclasses override it to react to the right button.
	 */
	public void onClickRightBtn() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because it sets the content view from getLayoutID; until
		// then the lookups below would return null.
		super.onCreate(savedInstanceState);
		mTitleLayout = findViewById(R.id.title_layout);
		mBackView = findViewById(R.id.go_back);
		mBackView.setOnClickListener(this);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		mRightBtn.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.title);
		mTitleTv.setText(getMenuTitle());
		mFragmetnContainer = findViewById(R.id.fragment_container);
	}

	/**
	 * Setting an image also makes the button visible; until then its visibility is whatever the
	 * layout declares.
	 */
	public void setRightBtnImg(int resId) {
		mRightBtn.setImageResource(resId);
		mRightBtn.setVisibility(View.VISIBLE);
	}
}
