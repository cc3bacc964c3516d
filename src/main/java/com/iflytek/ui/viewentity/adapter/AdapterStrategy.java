/*
 * One shared instance decides per-row display rules by delegating to the item types. For works and
 * favourites it also adds the login state and operator from the app config.
 */
package com.iflytek.ui.viewentity.adapter;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.ui.AppConfigManager;

/**
 * What a ring row shows: the flag after its title and whether it offers the colour-ring action.
 */
public class AdapterStrategy {

	private static final AdapterStrategy sInstance = new AdapterStrategy();

	public static AdapterStrategy getInstance() {
		return sInstance;
	}

	/** 8 hot, 4 new, 0 none (see RingResItem.isNewOrHotRing). */
	public int getTitleFlag(RingResItem item) {
		// A null item gets no flag.
		return item == null ? 0 : item.isNewOrHotRing();
	}

	/** Every ring but the third kind can be set as colour ring. */
	public boolean canSetColorRing(RingResItem item) {
		return item != null && item.isCanSetColorRing();
	}

	/** A work or favourite offers the colour-ring action when the logged-in user's operator can set it. */
	public boolean canSetColorRing(FriendsDymInfo item) {
		ConfigInfo config = AppConfigManager.getInstance().getConfigInfo();
		// Without a config, or while logged out, the operator passed is 0, and the item alone
		// decides what that means.
		int operator = config != null && config.isLogin() ? config.getOperator() : 0;
		// Null items never offer the action.
		return item != null && item.isCanSetColorRing(operator);
	}
}
