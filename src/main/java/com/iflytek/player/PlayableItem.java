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
		return item == this;
	}
}
