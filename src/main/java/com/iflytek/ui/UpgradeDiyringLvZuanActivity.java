/*
 * A thin host whose whole page comes from UpgradeDiyringLvzuanEntity, built with this activity and
 * the application.
 */
package com.iflytek.ui;

import com.iflytek.ui.viewentity.BaseViewEntity;
import com.iflytek.ui.viewentity.UpgradeDiyringLvzuanEntity;

/** Hosts the DIY/VIP upgrade page. */
public class UpgradeDiyringLvZuanActivity extends BasePH20Activity {

	@Override
	protected BaseViewEntity initViewEntity() {
		return new UpgradeDiyringLvzuanEntity(this, getApplication(), this);
	}
}
