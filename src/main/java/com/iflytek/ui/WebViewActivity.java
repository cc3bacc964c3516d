/*
 * A thin host that passes the "url" and "title" extras to WebViewEntity.
 */
package com.iflytek.ui;

import com.iflytek.ui.viewentity.BaseViewEntity;
import com.iflytek.ui.viewentity.WebViewEntity;

/**
 * Shows a web page in the app: extras "url" and "title".
 */
public class WebViewActivity extends BasePH20Activity {

	@Override
	protected BaseViewEntity initViewEntity() {
		// Either extra is passed as null when the intent lacks it.
		return new WebViewEntity(this, getApplication(), this, getIntent().getStringExtra("url"),
				getIntent().getStringExtra("title"));
	}
}
