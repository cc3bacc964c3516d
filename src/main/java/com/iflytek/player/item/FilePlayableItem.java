/*
 * Wraps a network audio URL that serves directly as the MediaPlayer source. The item is marked
 * remote and carries an optional save path and a data format number.
 */
package com.iflytek.player.item;

import android.content.Context;

import com.iflytek.player.PlayableItemBase;

/**
 * An audio file on the network, streamed while playing. With a save path the stream is also
 * written to that file; the service tells when it is complete (streamdata_end). Data format 4
 * marks an AAC stream.
 */
public class FilePlayableItem extends PlayableItemBase {

	private final String mUrl;
	private String mSavePath;
	private int mDataFormat;

	public FilePlayableItem(String url, Context context) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	/** The file name the URL ends with. */
	public String getFileName() {
		if (mUrl == null) {
			return null;
		}
		// Drops the query first, then keeps what follows the last slash: "dir/song.mp3?t=1" gives
		// "song.mp3". A URL with no slash is returned whole.
		String path = mUrl;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Override
	public void setSavePath(String savePath) {
		mSavePath = savePath;
	}

	public String getSavePath() {
		return mSavePath;
	}

	public void setDataFormat(int dataFormat) {
		mDataFormat = dataFormat;
	}

	public int getDataFormat() {
		return mDataFormat;
	}

	@Override
	public boolean isRemote() {
		// Makes PlayerService send the request-URL broadcasts before opening this item.
		return true;
	}

	@Override
	public String getDataSource() {
		return mUrl;
	}
}
