/*
 * Screen for choosing a ring. Its content is a SelectRingViewEntity built from the result objects,
 * type and contact passed in the starting intent. Tapping the base class's mDiyView opens the text
 * search screen with request code 101 and passes the same type and contact. A successful result
 * that carries data is handed straight back to this screen's caller, and the screen closes. Page
 * start and end are reported to FlowerCollector on resume and pause.
 */
package com.iflytek.ui.setring;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryuseractivity.QueryUserActivityResult;
import com.iflytek.ui.BasePH20Activity;
import com.iflytek.ui.search.TextSearchActivity;
import com.iflytek.ui.viewentity.BaseViewEntity;
import com.iflytek.ui.viewentity.SelectRingViewEntity;
import com.iflytek.utility.ContactInfo;

public class SelectRingActivity extends BasePH20Activity {
	/**
	 * Set in initViewEntity from the intent's type extra. It stays -1 until then, or when the
	 * extra is missing; openSearch passes whatever value it holds.
	 */
	private int type = -1;
	private ContactInfo contactInfo = null;

	private void openSearch() {

		Intent intent = new Intent(this, TextSearchActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra(TextSearchActivity.SETRINGTONE_SEARCHKEY, bundle);
		bundle.putBoolean("key_is_from_set_ringtone_search", true);
		bundle.putSerializable("key_setting_contactinfo", contactInfo);
		bundle.putInt("key_settype", type);
		// Request code 101 is the one onActivityResult checks before forwarding the search result.
		startActivityForResult(intent, 101, R.anim.push_left_in,
				R.anim.push_right_out);
	}

	@Override
	protected BaseViewEntity initViewEntity() {
		Intent intent = this.getIntent();
		QueryUserActivityResult makeResult = (QueryUserActivityResult) intent
				.getSerializableExtra("make");
		QueryUserActivityResult downloadResult = (QueryUserActivityResult) intent
				.getSerializableExtra("download");
		QueryUserActivityResult favResult = (QueryUserActivityResult) intent
				.getSerializableExtra("like");
		QueryUserActivityResult colorringResult = (QueryUserActivityResult) intent
				.getSerializableExtra("colorring");

		type = intent.getIntExtra("type", -1);
		contactInfo = (ContactInfo) intent.getSerializableExtra("contact");

		// Only types 0 to 5 get a view entity; any other value, including the default -1, returns
		// null.
		if (type == 0
				|| type == 1
				|| type == 2
				|| type == 3
				|| type == 4
				|| type == 5) {
			return new SelectRingViewEntity(this, getApplication(), this, type,
					makeResult, favResult, downloadResult, colorringResult,
					contactInfo);
		}
		return null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideRightBtns();
	}

	@Override
	protected void onPause() {
		super.onPause();
		flowerCollectorPageEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		flowerCollectorPageStart();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				// A successful result without data leaves this screen open.
				if (data != null) {
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mDiyView) {
			openSearch();
		}
	}
}
