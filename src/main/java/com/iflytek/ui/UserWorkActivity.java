/*
 * Builds the user-work page entity from the intent extras and the logged-in user's id.
 */
package com.iflytek.ui;

import android.content.Intent;

import com.iflytek.http.protocol.querydymlist.BindInfo;
import com.iflytek.ui.viewentity.BaseViewEntity;
import com.iflytek.ui.viewentity.UserWorkViewEntity;

/**
 * Hosts the logged-in user's works (type 0), shares (1), downloads (2) or likes (3); extras
 * "type", "isme" and "isstorepage".
 */
public class UserWorkActivity extends BasePH20Activity {

	@Override
	protected BaseViewEntity initViewEntity() {
		Intent intent = getIntent();
		BindInfo bindInfo = new BindInfo();
		// The BindInfo always carries the current config's user id, never an id from the intent,
		// so the page always shows the logged-in user.
		bindInfo.mId = AppConfigManager.getInstance().getConfigInfo().getUserId();
		// Missing extras fall back to type 0 and to false for both "isme" and "isstorepage".
		return new UserWorkViewEntity(this, getApplication(), this, null, intent.getIntExtra("type", 0),
				intent.getBooleanExtra("isme", false), intent.getBooleanExtra("isstorepage", false), bindInfo, true);
	}
}
