/*
 * Screen that lets the user pick contacts for a ring. It shows a title bar with a back button and,
 * below it, a SetSpecialRingViewEntity built from the intent's ring extras and contact list. If a
 * required extra is missing or the contact list is empty, no entity is built and the screen
 * finishes straight from onCreate. Each time it resumes, it starts a contact fetch and shows a
 * wait dialog, which the fetch callback dismisses. Resume and pause also report the page to
 * FlowerCollector and ActivityTracker.
 */
package com.iflytek.ui.setring;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.viewentity.SetSpecialRingViewEntity;
import com.iflytek.utility.ActivityTracker;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.utility.ThemeHelper;

import java.util.List;

/**
 * 设置指定来电界面
 */
public class SetSpecialRingActivity extends AnimationActivity implements
		View.OnClickListener {

	/**
	 * 返回键
	 */
	private ImageView backButton;

	/**
	 * 标题文字
	 */
	private TextView titleView;

	/**
	 * 具体设置指定来电视图实体
	 */
	private SetSpecialRingViewEntity viewEntity;

	/**
	 * 主体控件
	 */
	private View contentView;

	/**
	 * 根布局
	 */
	private RelativeLayout rootLayout;

	/**
	 * 联系人管理类
	 */
	private ContactFetcher contactFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so it takes effect before any view of
		// this screen is inflated.
		ThemeHelper.apply(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_layout);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		initTitleBar();
		viewEntity = createViewEntity();
		// Returning here skips addContentView, so nothing is attached to rootLayout for a screen
		// that is finishing.
		if (viewEntity == null) {
			finish();
			return;
		}
		contentView = viewEntity.getView();
		addContentView(contentView);
	}

	private void initTitleBar() {
		backButton = (ImageView) findViewById(R.id.mp_back);
		titleView = (TextView) findViewById(R.id.mp_title);
		titleView.setText("请选择联系人");
		backButton.setOnClickListener(this);
	}

	private void addContentView(View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Places the entity's view under the title bar, filling the rest of the root layout.
		params.addRule(RelativeLayout.BELOW, R.id.mp_title_layout);
		rootLayout.addView(view, params);
	}

	private SetSpecialRingViewEntity createViewEntity() {
		SetSpecialRingViewEntity viewEntity = null;
		Intent intent = getIntent();
		String ringUrl = intent.getStringExtra("name");
		String ringName = intent.getStringExtra("path");
		boolean selfMake = intent.getBooleanExtra("self_make", false);
		ContactListHelper helper = (ContactListHelper) intent
				.getSerializableExtra("contacts");
		if (helper == null) {
			return null;
		}
		List<ContactInfo> list = helper.mList;
		// All inputs are required: a null ring value, a null list or an empty list yields null,
		// which makes onCreate finish.
		if (ringUrl == null || ringName == null || list == null
				|| list.isEmpty()) {
			return null;
		}
		viewEntity = new SetSpecialRingViewEntity(this, getApplication(), this,
				ringUrl, ringName, list, selfMake);
		return viewEntity;
	}

	private void loadContacts() {
		contactFetcher = new ContactFetcher();
		contactFetcher.fetchContacts(this, false, new ContactFetcher.ContactFetchCallback() {

			@Override
			public void onFetcherSingleNubContactsComplete(
					List<SingleNumContactInfo> contactList) {
			}

			// Only the full contact callback does anything, and only to close the wait dialog; the
			// fetched list is not kept here.
			@Override
			public void onFetcherContactsComplete(
					List<ContactInfo> contactList) {
				// Dismissal is posted with runOnUiThread so it runs on the UI thread, whichever
				// thread delivers the callback.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissWaitDialog();
					}
				});
			}
		});
		// Shown on every call, so each resume puts up a wait dialog until the fetch callback
		// closes it.
		showWaitDialog(-1, true, -1);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen starts a new fetch, and a new
		// ContactFetcher replaces the previous one.
		loadContacts();
		flowerCollectorPageStart();
		ActivityTracker.onActivityResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		flowerCollectorPageEnd();
		ActivityTracker.onActivityPause(this);
	}
}
