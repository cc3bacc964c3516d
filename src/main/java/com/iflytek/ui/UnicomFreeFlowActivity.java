/*
 * A thin host whose whole page comes from OpenUnicomFreeFlowDiyRingViewEntity, built with this
 * activity and the application.
 */
package com.iflytek.ui;

import com.iflytek.ui.viewentity.BaseViewEntity;
import com.iflytek.ui.viewentity.OpenUnicomFreeFlowDiyRingViewEntity;

/** Hosts the unicom free-flow pack page. */
public class UnicomFreeFlowActivity extends BasePH20Activity {

	@Override
	protected BaseViewEntity initViewEntity() {
		return new OpenUnicomFreeFlowDiyRingViewEntity(this, getApplication(), this);
	}
}
