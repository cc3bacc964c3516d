/*
 * Reads the source PCM as 16-bit samples and runs them through the voice changer with the chosen
 * voice type at 16 kHz. It writes the result to the destination, reporting progress in thirds:
 * after the read, after the change and after the write.
 */
package com.iflytek.ui.create.runnable;

import com.iflytek.voicechange.VoiceChanger;

/**
 * Changes the voice of a recording (16 kHz mono 16-bit PCM, the recorder's format).
 */
public class VoiceChangeRunnable extends BaseRunnable {
	private static final int SAMPLE_RATE = 16000;
	private final int mVoiceType;

	public VoiceChangeRunnable(String srcPath, String dstPath, ResultListener listener,
			int voiceType) {
		super(srcPath, dstPath, listener, STEP_VOICE_CHANGE);
		mVoiceType = voiceType;
	}

	@Override
	protected String process() throws Exception {
		short[] samples = PcmUtils.readPcm(mSrcPath);
		reportProgress(1, 3);
		short[] changed = VoiceChanger.change(samples, mVoiceType, SAMPLE_RATE);
		// A cancel seen after the change skips the write, yet the destination path is still
		// returned, so no file may exist there.
		if (isCancelled()) {
			return mDstPath;
		}
		reportProgress(2, 3);
		PcmUtils.writePcm(mDstPath, changed, changed.length);
		reportProgress(3, 3);
		return mDstPath;
	}
}
