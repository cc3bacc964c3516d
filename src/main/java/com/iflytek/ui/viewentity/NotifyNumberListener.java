/*
 * Callback interface through which a view entity reports its item count.
 */
package com.iflytek.ui.viewentity;

/** Told the number of items a page shows, e.g. to put it on the page's tab. */
public interface NotifyNumberListener {
	void onNotifyNumber(BaseViewEntity entity, int number);
}
