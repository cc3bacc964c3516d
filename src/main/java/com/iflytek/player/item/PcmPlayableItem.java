/*
 * Plays raw PCM files as one continuous stream through an AudioTrack on a worker thread. play
 * computes the start and end frames, opens the track and starts playLoop. playLoop reads
 * 1024-frame chunks, applies reverb and fades, writes each chunk and counts frames for
 * getPosition. pause, resume and stop coordinate with the loop through mLock and the volatile
 * flags, and stop waits for the thread before releasing the track. The listener hears
 * onPlayComplete or onPlayError on the worker thread, and never after stop.
 */
package com.iflytek.player.item;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.iflytek.player.PlayableItem;
import com.iflytek.ui.create.runnable.PcmEffects;
import com.iflytek.ui.create.runnable.PcmUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 16-bit PCM files played one after another through an AudioTrack, from the start time to the end
 * time, with the reverb of an equalizer type and a fade in / fade out applied while playing.
 */
public class PcmPlayableItem extends PlayableItem {

	public interface OnPlayListener {
		void onPlayComplete(PcmPlayableItem item);

		void onPlayError(PcmPlayableItem item, int errorCode);
	}

	/**
	 * The error code passed to onPlayError when reading the files fails.
	 */
	public static final int ERROR_IO = -1;

	private final int mType;
	private final String[] mPaths;
	private final int mSampleRate, mChannels, mBitsPerSample;
	private int mEndMsec;
	/**
	 * Volatile because the play thread checks it before each chunk.
	 */
	private volatile int mEqType = 1;
	private int mFadeInMsec, mFadeOutMsec;

	private final Object mLock = new Object();
	private AudioTrack mTrack;
	private Thread mThread;
	/**
	 * mStopped starts true, so pause and resume do nothing before the first play.
	 */
	private volatile boolean mStopped = true, mPaused;
	/**
	 * Written by the play thread and read by getPosition on other threads.
	 */
	private volatile long mStartFrame, mWrittenFrames;

	public PcmPlayableItem(int type, String[] paths, int sampleRate, int channels,
			int bitsPerSample) {
		mType = type;
		mPaths = paths;
		mSampleRate = sampleRate;
		mChannels = channels;
		mBitsPerSample = bitsPerSample;
	}

	public int getType() {
		return mType;
	}

	/** Where playback stops, in ms; a value not after the start time plays to the end. */
	public void setEndMsec(int endMsec) {
		mEndMsec = endMsec;
	}

	/** Takes effect at once, also while playing. */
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
	public boolean isSameAs(PlayableItem item) {
		// Two items on the same files in the same order count as the same, whatever their times or
		// effects.
		return item instanceof PcmPlayableItem
				&& Arrays.equals(mPaths, ((PcmPlayableItem) item).mPaths);
	}

	private int getFrameBytes() {
		// Bytes per frame: 2 channels × 16 bits / 8 = 4.
		return mChannels * mBitsPerSample / 8;
	}

	private long getTotalFrames() {
		long bytes = 0;
		for (String path : mPaths) {
			bytes += new File(path).length();
		}
		// Missing files add 0 bytes, and the division drops a trailing partial frame.
		return bytes / getFrameBytes();
	}

	/** Length of all the files in ms. */
	public int getDuration() {
		// Computes frames × 1000 / rate in long arithmetic: 441000 frames at 44100 Hz give 10000
		// ms.
		return (int) (getTotalFrames() * 1000 / mSampleRate);
	}

	/** Playing position in ms from the start of the files. */
	public int getPosition() {
		// Counts frames written to the track, so it can run ahead of what is audible by up to the
		// track's buffer.
		return (int) ((mStartFrame + mWrittenFrames) * 1000 / mSampleRate);
	}

	public boolean isPlaying() {
		return !mStopped && !mPaused;
	}

	/** Starts playing from the start time; the listener hears of the end or an error. */
	public void play(final OnPlayListener listener) {
		// Ends any earlier run first, without telling its listener.
		stop();
		long totalFrames = getTotalFrames();
		// Converts the start time to frames, capped at the total: 1500 ms at 16000 Hz is frame
		// 24000.
		final long startFrame = Math.min(totalFrames, (long) mStartTime * mSampleRate / 1000);
		// If the end time is not after the start time, playback runs to the end of the files.
		final long endFrame = mEndMsec > mStartTime
				? Math.min(totalFrames, (long) mEndMsec * mSampleRate / 1000) : totalFrames;
		// Only a count of 2 channels gives stereo; every other count plays as mono.
		int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO
				: AudioFormat.CHANNEL_OUT_MONO;
		int minSize = AudioTrack.getMinBufferSize(mSampleRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT);
		// Output is always 16-bit, and mBitsPerSample only sizes the frames. The buffer holds at
		// least 2048 frames, e.g. 4096 bytes for mono.
		final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate,
				channelConfig, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(minSize, getFrameBytes() * 2048), AudioTrack.MODE_STREAM);
		mTrack = track;
		mStartFrame = startFrame;
		mWrittenFrames = 0;
		// The flags are set before the thread starts, so the loop never sees a stale stop.
		mStopped = false;
		mPaused = false;
		track.play();
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				playLoop(track, startFrame, endFrame, listener);
			}
		}, "PcmPlayableItem");
		mThread.start();
	}

	private void playLoop(AudioTrack track, long startFrame, long endFrame,
			OnPlayListener listener) {
		int frameBytes = getFrameBytes();
		long clipFrames = endFrame - startFrame;
		// Converts the fade lengths to frames: 500 ms at 16000 Hz is 8000 frames.
		long fadeIn = (long) mFadeInMsec * mSampleRate / 1000;
		long fadeOut = (long) mFadeOutMsec * mSampleRate / 1000;
		int eqType = mEqType;
		// A null reverb means no reverb for this eq type; the loop checks for null.
		PcmEffects.Reverb reverb = PcmEffects.Reverb.create(eqType, mSampleRate, mChannels);
		InputStream in = null;
		try {
			List<InputStream> streams = new ArrayList<InputStream>();
			// The files are read as one stream in order, so the start frame may fall in any of
			// them.
			for (String path : mPaths) {
				streams.add(new FileInputStream(path));
			}
			in = new BufferedInputStream(new SequenceInputStream(Collections.enumeration(streams)),
					65536);
			// skip may move less than asked, so the loop repeats until it has skipped enough or
			// the stream ends.
			long skip = startFrame * frameBytes;
			while (skip > 0) {
				long n = in.skip(skip);
				if (n <= 0) {
					break;
				}
				skip -= n;
			}
			byte[] bytes = new byte[1024 * frameBytes];
			long done = 0;
			while (!mStopped && done < clipFrames) {
				synchronized (mLock) {
					// A paused loop sleeps here before reading; resume or stop wakes it.
					while (mPaused && !mStopped) {
						mLock.wait();
					}
				}
				// The last chunk is cut to the frames left in the clip.
				int want = (int) Math.min(bytes.length, (clipFrames - done) * frameBytes);
				int n = 0;
				// Fills the chunk across short reads; the end of the files (-1) stops early.
				while (n < want) {
					int r = in.read(bytes, n, want - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				// Drops a partial frame: 1023 bytes at 2 bytes per frame become 1022.
				n -= n % frameBytes;
				// Nothing left means the files ended before the end frame, which counts as
				// completion.
				if (n <= 0) {
					break;
				}
				short[] samples = PcmUtils.toShorts(bytes, n);
				// A new eq type rebuilds the reverb, discarding the old reverb's state.
				if (eqType != mEqType) {
					eqType = mEqType;
					reverb = PcmEffects.Reverb.create(eqType, mSampleRate, mChannels);
				}
				if (reverb != null) {
					reverb.process(samples, samples.length);
				}
				// done gives the chunk's offset into the clip, so the fade curve continues
				// smoothly across chunks.
				PcmEffects.applyFade(samples, samples.length, mChannels, done, clipFrames, fadeIn,
						fadeOut);
				// Checked again after processing, so nothing is written once stop has run.
				if (mStopped) {
					break;
				}
				track.write(samples, 0, samples.length);
				// Converts samples to frames: 2048 shorts in stereo are 1024 frames.
				done += samples.length / mChannels;
				mWrittenFrames = done;
			}
			// Reached only at a natural end; a stop in progress has already set mStopped, so no
			// callback is made.
			if (!mStopped) {
				mStopped = true;
				track.stop();
				if (listener != null) {
					listener.onPlayComplete(this);
				}
			}
		} catch (IOException e) {
			// The error is reported only if stop was not the cause.
			if (!mStopped) {
				mStopped = true;
				if (listener != null) {
					listener.onPlayError(this, ERROR_IO);
				}
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The track pauses at once; the loop blocks at the start of its next chunk.
	 */
	public void pause() {
		if (!mStopped && !mPaused) {
			mPaused = true;
			mTrack.pause();
		}
	}

	public void resume() {
		if (!mStopped && mPaused) {
			// The track restarts before the loop is woken.
			mTrack.play();
			synchronized (mLock) {
				mPaused = false;
				mLock.notifyAll();
			}
		}
	}

	/** Stops playing; the listener is not told. */
	public void stop() {
		// Setting the flag under the lock with notifyAll wakes a paused loop so it can exit.
		synchronized (mLock) {
			mStopped = true;
			mLock.notifyAll();
		}
		// Waits up to one second for the loop, but not when stop is called from the loop's own
		// thread.
		if (mThread != null && mThread != Thread.currentThread()) {
			try {
				mThread.join(1000);
			} catch (InterruptedException e) {
			}
			mThread = null;
		}
		if (mTrack != null) {
			// pause and flush discard audio still in the buffer, so none of it is heard after
			// stop.
			if (mTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				mTrack.pause();
				mTrack.flush();
			}
			mTrack.release();
			mTrack = null;
		}
	}

	public void release() {
		stop();
	}
}
