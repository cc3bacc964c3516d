package com.iflytek.player;

/**
 * A playable item that MediaPlayer opens from a path or URL.
 */
public abstract class PlayableItemBase extends PlayableItem {

	/** The path or URL handed to MediaPlayer.setDataSource. */
	public abstract String getDataSource();
}
