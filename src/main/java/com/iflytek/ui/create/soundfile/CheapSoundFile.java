/*
 * Base of the frame-level sound file readers. create picks a reader by file extension, gives it
 * the progress listener, and has it scan the whole file before returning. After that, the frame
 * count, gain and rate getters hold the scan's results, and WriteFile can cut frame ranges.
 */
package com.iflytek.ui.create.soundfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * A compressed sound file read frame by frame without decoding: per-frame gains for the waveform,
 * and cutting by whole frames.
 */
public abstract class CheapSoundFile {

	public interface ProgressListener {
		/** Returns false to stop reading. */
		boolean reportProgress(double fractionComplete);
	}

	protected ProgressListener mProgressListener;
	protected File mInputFile;
	/**
	 * Volatile so that a cancelWrite made on another thread is seen by the write loop.
	 */
	protected volatile boolean mCancelWrite;

	/** Reads the file; returns null for a format that is not supported. */
	public static CheapSoundFile create(String fileName, ProgressListener progressListener)
			throws IOException {
		File file = new File(fileName);
		if (!file.exists()) {
			throw new FileNotFoundException(fileName);
		}
		// Only the .mp3 extension, whatever its case, gets a reader, and the file's content is not
		// checked here.
		if (!fileName.toLowerCase(Locale.US).endsWith(".mp3")) {
			return null;
		}
		CheapSoundFile soundFile = new CheapMP3();
		// The listener is set before readFile so the scan can report progress from its first
		// frames.
		soundFile.mProgressListener = progressListener;
		soundFile.readFile(file);
		return soundFile;
	}

	protected abstract void readFile(File inputFile) throws IOException;

	public abstract int getNumFrames();

	public abstract int getSamplesPerFrame();

	public abstract int[] getFrameGains();

	public abstract int getSampleRate();

	/** Writes numFrames frames from startFrame on into outFile. */
	public abstract void WriteFile(File outFile, int startFrame, int numFrames) throws IOException;

	/** Stops a WriteFile running on another thread. */
	public void cancelWrite() {
		mCancelWrite = true;
	}

	/** Drops the frame tables. */
	public abstract void clear();
}
