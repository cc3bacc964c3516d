/*
 * Declares only the nested SuitRing type. Its audio addresses are private and have getters but no
 * setters, so no code outside this class can assign them directly.
 */
package com.iflytek.http.protocol.queryhomeres;

import java.io.Serializable;

/** A ring suit of the home page: its rings. */
public class SuitItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** One ring of a suit: its name, singer and the MP3 and AAC addresses. */
	public static class SuitRing implements Serializable {

		private static final long serialVersionUID = 1L;

		public String mResName;
		public String mSingerName;
		private String mAudioUrl;
		private String mAACUrl;

		public String getAudioUrl() {
			return mAudioUrl;
		}

		public String getAACUrl() {
			return mAACUrl;
		}
	}
}
