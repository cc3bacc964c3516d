/*
 * Wraps a device file path used unchanged as the MediaPlayer source; it is not remote, so it gets
 * no request-URL broadcasts and no saving.
 */
package com.iflytek.player.item;

import com.iflytek.player.PlayableItemBase;

/**
 * An audio file on the device.
 */
public class LocalPlayableItem extends PlayableItemBase {

	private final String mPath;

	public LocalPlayableItem(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}

	@Override
	public String getDataSource() {
		return mPath;
	}
}
