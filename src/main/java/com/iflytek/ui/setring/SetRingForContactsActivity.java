/*
 * Reads the optional current ring from the intent and builds the contact ring page's view entity
 * with it.
 */
package com.iflytek.ui.setring;

import com.iflytek.ui.BasePH20Activity;
import com.iflytek.ui.viewentity.BaseViewEntity;
import com.iflytek.ui.viewentity.SetRingForCantactsEntity;
import com.iflytek.utility.AudioInfo;

/**
 * 联系人专属铃声页面 (extra "key_default_ring": 当前来电铃声AudioInfo, 可为空)
 */
public class SetRingForContactsActivity extends BasePH20Activity {

	@Override
	protected BaseViewEntity initViewEntity() {
		// A launch without the extra passes null on to the entity.
		AudioInfo defaultRing = (AudioInfo) getIntent().getSerializableExtra("key_default_ring");
		return new SetRingForCantactsEntity(this, getApplication(), this, defaultRing);
	}
}
