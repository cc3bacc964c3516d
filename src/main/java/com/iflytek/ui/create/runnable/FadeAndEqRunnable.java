/*
 * Streams a PCM file in blocks of 4096 frames through one Reverb and then the fade. The reverb's
 * delay lines therefore carry over block boundaries, and the fade sees each frame's position in
 * the whole clip.
 */
package com.iflytek.ui.create.runnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Applies the reverb of an equalizer type and a fade in / fade out to a 16-bit PCM file.
 */
public class FadeAndEqRunnable extends BaseRunnable {
	private final int mSampleRate, mBitsPerSample, mChannels;
	/**
	 * Type 1 has no reverb preset, so by default only the fades apply.
	 */
	private int mEqType = 1;
	private int mFadeInMsec, mFadeOutMsec;

	public FadeAndEqRunnable(String srcPath, String dstPath, int sampleRate, int bitsPerSample,
			int channels, ResultListener listener) {
		super(srcPath, dstPath, listener, STEP_FADE_AND_EQ);
		mSampleRate = sampleRate;
		mBitsPerSample = bitsPerSample;
		mChannels = channels;
	}

	public void setEqType(int eqType) {
		mEqType = eqType;
	}

	public void setFadeInDuration(int msec) {
		mFadeInMsec = msec;
	}

	public void setFadeOutDuration(int msec) {
		mFadeOutMsec = msec;
	}

	@Override
	protected String process() throws Exception {
		int frameBytes = mChannels * mBitsPerSample / 8;
		long length = new File(mSrcPath).length();
		long totalFrames = length / frameBytes;
		// Fade lengths in frames: 2000 ms at 16000 Hz is 32000 frames.
		long fadeIn = (long) mFadeInMsec * mSampleRate / 1000;
		long fadeOut = (long) mFadeOutMsec * mSampleRate / 1000;
		PcmEffects.Reverb reverb = PcmEffects.Reverb.create(mEqType, mSampleRate, mChannels);
		InputStream in = new BufferedInputStream(new FileInputStream(mSrcPath), 65536);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(mDstPath), 65536);
		try {
			byte[] bytes = new byte[4096 * frameBytes];
			long frame = 0;
			while (frame < totalFrames && !isCancelled()) {
				// Reads whole frames only and never past totalFrames, so a partial trailing frame
				// is left out.
				int want = (int) Math.min(bytes.length, (totalFrames - frame) * frameBytes);
				int n = 0;
				while (n < want) {
					int r = in.read(bytes, n, want - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				if (n <= 0) {
					break;
				}
				short[] samples = PcmUtils.toShorts(bytes, n);
				if (reverb != null) {
					// Reverb runs before the fade, so its tail is faded too.
					reverb.process(samples, samples.length);
				}
				PcmEffects.applyFade(samples, samples.length, mChannels, frame, totalFrames,
						fadeIn, fadeOut);
				PcmUtils.toBytes(samples, 0, samples.length, bytes);
				out.write(bytes, 0, samples.length * 2);
				// Advances by the frames actually read, which keeps the fade position exact when a
				// read ends early.
				frame += samples.length / mChannels;
				reportProgress(frame, totalFrames);
			}
		} finally {
			in.close();
			out.close();
		}
		return mDstPath;
	}
}
