package com.iflytek.ui.create.runnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Encodes 16-bit little-endian PCM to MP3 (no served package encodes AAC, so a destination named
 * .aac holds MP3 data). The format defaults to the recorder's: 16 kHz mono.
 */
public class EncodeRunnable extends BaseRunnable {
	private int mSampleRate = 16000;
	private int mChannels = 1;
	private int mBitRate = 16000 * 16;
	private int mBitsPerSample = 16;

	public EncodeRunnable(String pcmPath, String dstPath, ResultListener listener) {
		super(pcmPath, dstPath, listener, STEP_ENCODE);
	}

	/** bitRate is the PCM bit rate (sampleRate * bitsPerSample * channels). */
	public void setAudioParams(int sampleRate, int channels, int bitRate, int bitsPerSample) {
		mSampleRate = sampleRate;
		mChannels = channels;
		mBitRate = bitRate;
		mBitsPerSample = bitsPerSample;
	}

	@Override
	protected String process() throws Exception {
		long length = new File(mSrcPath).length();
		AudioFormat format = new AudioFormat(mSampleRate, mBitsPerSample, mChannels, true, false);
		LameEncoder encoder = new LameEncoder(format, mSampleRate >= 32000 ? 128 : 64,
				mChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO
						: LameEncoder.CHANNEL_MODE_JOINT_STEREO,
				LameEncoder.QUALITY_MIDDLE, false);
		InputStream in = new BufferedInputStream(new FileInputStream(mSrcPath), 65536);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(mDstPath), 65536);
		try {
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			long done = 0;
			int n;
			while (!isCancelled() && (n = in.read(pcm, 0, pcm.length)) > 0) {
				int frameBytes = mChannels * mBitsPerSample / 8;
				// keep whole sample frames together
				while (n % frameBytes != 0) {
					int r = in.read(pcm, n, frameBytes - n % frameBytes);
					if (r < 0) {
						n -= n % frameBytes;
						break;
					}
					n += r;
				}
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
				done += n;
				reportProgress(done, length);
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} finally {
			encoder.close();
			in.close();
			out.close();
		}
		if (mListener != null && mBitRate > 0 && !isCancelled()) {
			mListener.onUpdateDuration((int) (length * 8 * 1000 / mBitRate));
		}
		return mDstPath;
	}
}
