/*
 * Base of every playable item: a start offset in ms, plus defaults that subclasses override for
 * identity, remoteness and saving.
 */
package com.iflytek.player;

/**
 * Something the PlayerService can play. Holds the position, in ms, where playback starts.
 */
public abstract class PlayableItem {
	protected int mStartTime;

	public void setStartTime(int startMsec) {
		mStartTime = startMsec;
	}

	public int getStartTime() {
		return mStartTime;
	}

	public boolean isSameAs(PlayableItem item) {
		// Compares identity only here; PcmPlayableItem compares its file paths instead.
		return item == this;
	}

	/** True for a network stream, which the player buffers first. */
	public boolean isRemote() {
		return false;
	}

	/** Where a network stream is also saved while it plays; other items ignore it. */
	public void setSavePath(String savePath) {
	}
}
