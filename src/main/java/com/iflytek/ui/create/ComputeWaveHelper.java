/*
 * Reads a PCM file frame by frame on a new thread, turns each frame into one gain value, and hands
 * the whole list to the listener at the end. cancel may be called from any thread. The worker
 * checks the volatile flag between frames and before each callback, so a cancelled run reports
 * nothing.
 */
package com.iflytek.ui.create;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Computes the waveform of a 16-bit PCM file on a worker thread: one gain per frame of frameBytes,
 * measured as the recording screen measures its live waveform.
 */
public class ComputeWaveHelper {

	public interface OnComputeWaveListener {
		void onComputeWaveError();

		void onComputeWaveSuccess(ArrayList<Integer> gains);
	}

	private final int mFrameBytes;
	private final int mChannels;
	private final OnComputeWaveListener mListener;
	private volatile boolean mCancelled;

	public ComputeWaveHelper(int frameBytes, int channels, OnComputeWaveListener listener) {
		mFrameBytes = frameBytes;
		mChannels = channels;
		mListener = listener;
	}

	public void computePcmWave(final String pcmPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Integer> gains = new ArrayList<Integer>();
				try {
					InputStream in = new BufferedInputStream(new FileInputStream(pcmPath), 65536);
					try {
						byte[] frame = new byte[mFrameBytes];
						while (!mCancelled) {
							int n = 0;
							// Fills the frame fully unless the stream ends, since read may return
							// fewer bytes; only the last frame can be short.
							while (n < mFrameBytes) {
								int r = in.read(frame, n, mFrameBytes - n);
								if (r < 0) {
									break;
								}
								n += r;
							}
							if (n <= 0) {
								break;
							}
							// the largest high byte of every second sample
							int gain = 0;
							// Steps of 4 * channels bytes starting at offset 1 land on high bytes.
							// Math.abs of a signed byte gives 0 to 128.
							for (int j = 1; j < n; j += 4 * mChannels) {
								gain = Math.max(gain, Math.abs(frame[j]));
							}
							gains.add(gain);
						}
					} finally {
						in.close();
					}
				} catch (IOException e) {
					if (!mCancelled) {
						mListener.onComputeWaveError();
					}
					return;
				}
				// Both callbacks run on the worker thread, not on the caller's thread.
				if (!mCancelled) {
					mListener.onComputeWaveSuccess(gains);
				}
			}
		}).start();
	}

	public void cancel() {
		mCancelled = true;
	}
}
