/*
 * Opens the microphone with the format set by init, then a worker thread reads it in fixed 20 ms
 * chunks and passes each full chunk to the callback. start returns false if setup fails. Once
 * start returns true, the worker calls onRecordStart, then onRecordData repeatedly, and finally
 * onRecordEnd, or onRecordError if a read fails. stop clears mRunning and stops the record so the
 * worker ends. releaseRecord is shared by both threads.
 */
package com.iflytek.recoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records PCM from the microphone through AudioRecord and hands it over in 20 ms buffers on a
 * worker thread.
 */
public class AudioRecorder {

	public interface RecordCallback {
		void onRecordData(AudioRecorder recorder, byte[] buffer, int length);

		void onRecordError(AudioRecorder recorder, int errorCode);

		void onRecordStart(AudioRecorder recorder);

		void onRecordEnd(AudioRecorder recorder);
	}

	/**
	 * Defaults are mono, 16000 Hz and 16-bit; they apply unless init is called before start.
	 */
	private int mChannels = 1;
	private int mSampleRate = 16000;
	private int mBitsPerSample = 16;
	private RecordCallback mCallback;
	private AudioRecord mAudioRecord;
	private Thread mThread;
	private volatile boolean mRunning;

	public void init(int channels, int sampleRate, int bitsPerSample) {
		mChannels = channels;
		mSampleRate = sampleRate;
		mBitsPerSample = bitsPerSample;
	}

	public void setCallback(RecordCallback callback) {
		mCallback = callback;
	}

	/** Returns false when the microphone cannot be opened. */
	public boolean start() {
		int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO
				: AudioFormat.CHANNEL_IN_MONO;
		int encoding = mBitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT
				: AudioFormat.ENCODING_PCM_16BIT;
		// 20 ms of audio: 16000 / 50 × 1 channel × 16 / 8 = 640 bytes. The integer division by 50
		// truncates for rates not divisible by 50.
		final int bufferBytes = mSampleRate / 50 * mChannels * mBitsPerSample / 8;
		int minSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, encoding);
		// A non-positive size means the device does not support this format.
		if (minSize <= 0) {
			return false;
		}
		try {
			// The system buffer holds at least four chunks.
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
					channelConfig, encoding, Math.max(minSize, bufferBytes * 4));
			if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				releaseRecord();
				return false;
			}
			mAudioRecord.startRecording();
			if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				releaseRecord();
				return false;
			}
		} catch (RuntimeException e) {
			releaseRecord();
			return false;
		}
		mRunning = true;
		// The worker keeps its own reference, so it reads from this record even if the field
		// changes.
		final AudioRecord record = mAudioRecord;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop(record, bufferBytes);
			}
		}, "AudioRecorder");
		mThread.start();
		return true;
	}

	private void readLoop(AudioRecord record, int bufferBytes) {
		if (mCallback != null) {
			mCallback.onRecordStart(this);
		}
		byte[] buffer = new byte[bufferBytes];
		while (mRunning) {
			int n = 0;
			// Fills the chunk across short reads; stop can cut the chunk short.
			while (mRunning && n < bufferBytes) {
				int r = record.read(buffer, n, bufferBytes - n);
				// A negative read is an error code; it is passed on, and onRecordEnd is not
				// called.
				if (r < 0) {
					mRunning = false;
					releaseRecord();
					if (mCallback != null) {
						mCallback.onRecordError(this, r);
					}
					return;
				}
				n += r;
			}
			// A chunk cut short by stop is dropped. The same buffer is reused every time, so a
			// callback must copy any data it keeps.
			if (n == bufferBytes && mCallback != null) {
				mCallback.onRecordData(this, buffer, n);
			}
		}
		releaseRecord();
		if (mCallback != null) {
			mCallback.onRecordEnd(this);
		}
	}

	/** Stops recording; onRecordEnd follows on the worker thread. */
	public void stop() {
		mRunning = false;
		AudioRecord record = mAudioRecord;
		if (record != null) {
			try {
				// Stopping the record ends a blocked read; an IllegalStateException here is
				// ignored.
				record.stop();
			} catch (IllegalStateException e) {
			}
		}
		if (mThread != null) {
			try {
				// Waits at most one second for the worker to finish and call onRecordEnd.
				mThread.join(1000);
			} catch (InterruptedException e) {
			}
			mThread = null;
		}
	}

	/**
	 * Synchronized because both the worker and start can release; the null check makes a second
	 * call do nothing.
	 */
	private synchronized void releaseRecord() {
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}
}
