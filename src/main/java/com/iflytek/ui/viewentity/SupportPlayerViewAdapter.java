/*
 * Keeps the play and download row markers that subclasses read when drawing rows, with -1 meaning
 * no row. The setters only store values and redraw nothing themselves.
 */
package com.iflytek.ui.viewentity;

import com.iflytek.adapter.BaseListAdapter;

/**
 * A ring list adapter that marks the row playing (mPlayIndex) and the row downloading
 * (mDownLoadingIndex, its state mDownLoadingState: 1 running, 2 paused), and shows the download's
 * progress on that row.
 */
public abstract class SupportPlayerViewAdapter extends BaseListAdapter {

	protected int mPlayIndex = -1;
	protected int mDownLoadingIndex = -1;
	/**
	 * Starts at 0, which is neither running (1) nor paused (2).
	 */
	protected int mDownLoadingState;

	public void setPlayIndex(int playIndex) {
		mPlayIndex = playIndex;
	}

	public void setDownLoadingIndex(int downLoadingIndex) {
		mDownLoadingIndex = downLoadingIndex;
	}

	public int getDownloadIndex() {
		return mDownLoadingIndex;
	}

	public int getDownloadState() {
		return mDownLoadingState;
	}

	public void setDownloadState(int state) {
		mDownLoadingState = state;
	}

	/**
	 * Subclasses show completeSize out of totalSize on the row at mDownLoadingIndex.
	 */
	public abstract void updateDownloadProgress(int completeSize, int totalSize);
}
