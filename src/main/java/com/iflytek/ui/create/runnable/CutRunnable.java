/*
 * Cuts a time range out of raw PCM by byte offsets, copying it in 64 KB reads and reporting
 * progress.
 */
package com.iflytek.ui.create.runnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * Copies the part of a 16-bit PCM file between startMsec and endMsec.
 */
public class CutRunnable extends BaseRunnable {
	private final int mStartMsec, mEndMsec;
	private final int mChannels, mSampleRate;
	private boolean mDeleteSource = true;

	public CutRunnable(String srcPath, String dstPath, ResultListener listener, int startMsec,
			int endMsec, int channels, int sampleRate) {
		super(srcPath, dstPath, listener, STEP_CUT);
		mStartMsec = startMsec;
		mEndMsec = endMsec;
		mChannels = channels;
		mSampleRate = sampleRate;
	}

	/** Whether the source file is deleted after a successful cut (the default). */
	public void setDeleteSource(boolean deleteSource) {
		mDeleteSource = deleteSource;
	}

	@Override
	protected String process() throws Exception {
		int frameBytes = mChannels * 2;
		// Whole frames only, so a trailing partial sample is never copied.
		long length = new File(mSrcPath).length() / frameBytes * frameBytes;
		// Milliseconds become frames, then bytes: at 16000 Hz mono, 1500 ms is 24000 frames, or
		// 48000 bytes. Both ends are clamped to the file, and a start at or past the end gives an
		// empty output.
		long start = Math.min(length, (long) mStartMsec * mSampleRate / 1000 * frameBytes);
		long end = Math.min(length, (long) mEndMsec * mSampleRate / 1000 * frameBytes);
		RandomAccessFile in = new RandomAccessFile(mSrcPath, "r");
		FileOutputStream out = new FileOutputStream(mDstPath);
		try {
			in.seek(start);
			byte[] buffer = new byte[65536];
			long pos = start;
			while (pos < end && !isCancelled()) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, end - pos));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				pos += n;
				reportProgress(pos - start, end - start);
			}
		} finally {
			in.close();
			out.close();
		}
		// A cancelled cut keeps its source, since BaseRunnable then discards the output.
		if (mDeleteSource && !isCancelled()) {
			new File(mSrcPath).delete();
		}
		return mDstPath;
	}
}
