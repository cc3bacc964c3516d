/*
 * An immutable record of decoded PCM's sample rate, channel count and bits per sample, set once in
 * the constructor and only read back afterwards.
 */
package com.iflytek.player.streamplayer;

/**
 * Format of decoded PCM audio.
 */
public class AudioParam {
	private final int mSampleRate;
	private final int mChannelCount;
	private final int mBitsPerSample;

	public AudioParam(int sampleRate, int channelCount, int bitsPerSample) {
		mSampleRate = sampleRate;
		mChannelCount = channelCount;
		mBitsPerSample = bitsPerSample;
	}

	/** The sample rate in Hz (the name the callers use). */
	public int getSampleBit() {
		return mSampleRate;
	}

	public int getChannelCount() {
		return mChannelCount;
	}

	public int getBitsPerSample() {
		return mBitsPerSample;
	}
}
