/*
 * Scans an MP3 once, after any leading ID3v2 tag, and builds parallel tables of each Layer III
 * frame's file offset, byte length and largest global_gain, without decoding audio. readFile walks
 * the stream header by header. parseHeader passes its results back through the last-parsed fields,
 * which readFile reads right after the call, and addFrame appends to the tables. The first
 * accepted frame fixes the version, sample rate and samples per frame, and later frames must match
 * it. WriteFile then copies a range of frames byte for byte from the original file.
 */
package com.iflytek.ui.create.soundfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * MPEG audio Layer III file. Each frame's gain is the largest global_gain in its side info.
 */
public class CheapMP3 extends CheapSoundFile {
	private static final int[] BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192,
			224, 256, 320, 0 };
	private static final int[] BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128,
			144, 160, 0 };
	// by version bits: 0 MPEG 2.5, 1 reserved, 2 MPEG 2, 3 MPEG 1
	private static final int[][] SAMPLE_RATES = { { 11025, 12000, 8000 }, { 0, 0, 0 },
			{ 22050, 24000, 16000 }, { 44100, 48000, 32000 } };
	/**
	 * The largest frame the bitrate and rate tables allow is 1441 bytes (MPEG 1 at 320 kbps and 32
	 * kHz: 144 * 320000 / 32000 + 1), so one frame fits in a buffer of this size.
	 */
	private static final int MAX_FRAME_BYTES = 2048;

	private int mNumFrames;
	/**
	 * The arrays hold more slots than frames, so only the first mNumFrames entries of each table
	 * are meaningful.
	 */
	private int[] mFrameOffsets;
	private int[] mFrameLens;
	private int[] mFrameGains;
	private int mSampleRate;
	private int mSamplesPerFrame;

	// fields of the header last parsed
	private int mVersionBits;
	private int mSampleRateIndex;
	private int mGain;

	@Override
	protected void readFile(File inputFile) throws IOException {
		mInputFile = inputFile;
		long fileSize = inputFile.length();
		mNumFrames = 0;
		mFrameOffsets = new int[1024];
		mFrameLens = new int[1024];
		mFrameGains = new int[1024];
		InputStream in = new BufferedInputStream(new FileInputStream(inputFile), 16384);
		try {
			// 40 bytes cover the 4-byte header, a 2-byte CRC and the largest side info of 32
			// bytes.
			byte[] header = new byte[40];
			byte[] next = new byte[4];
			long pos = skipId3v2(in);
			int versionBits = -1;
			int sampleRateIndex = -1;
			while (true) {
				// The mark must outlast reading the header and, for the first frame, skipping the
				// frame and reading the next 4 bytes, at most 1441 + 4 bytes, which is within this
				// limit.
				in.mark(MAX_FRAME_BYTES + 8);
				int n = readFully(in, header, header.length);
				if (n < 4) {
					break;
				}
				int frameLen = parseHeader(header, n);
				boolean valid = frameLen > 0;
				// Once the first frame is taken, a header counts only if it has the same MPEG
				// version and sample rate, which filters out false sync patterns inside audio
				// data.
				if (valid && versionBits >= 0) {
					valid = mVersionBits == versionBits && mSampleRateIndex == sampleRateIndex;
				} else if (valid) {
					// the first frame counts only if another frame header follows it
					in.reset();
					skipFully(in, frameLen);
					valid = readFully(in, next, 4) < 4 || (next[0] & 0xFF) == 0xFF
							&& (next[1] & 0xE0) == 0xE0;
				}
				in.reset();
				// On a miss the scan steps one byte past the mark and tries again, so it resyncs
				// on the next sync pattern.
				if (!valid) {
					skipFully(in, 1);
					pos++;
					continue;
				}
				// A frame cut short by the end of the file is not recorded.
				if (skipFully(in, frameLen) < frameLen) {
					break;
				}
				if (versionBits < 0) {
					versionBits = mVersionBits;
					sampleRateIndex = mSampleRateIndex;
					// Example: version bits 3 with rate index 0 give 44100 Hz and 1152 samples per
					// frame, while MPEG 2 and 2.5 give 576.
					mSampleRate = SAMPLE_RATES[versionBits][sampleRateIndex];
					mSamplesPerFrame = versionBits == 3 ? 1152 : 576;
				}
				addFrame((int) pos, frameLen, mGain);
				pos += frameLen;
				// Progress is reported every 100 frames as bytes consumed over file size. A false
				// return from the listener ends the scan and keeps the frames found so far.
				if (mProgressListener != null && mNumFrames % 100 == 0
						&& !mProgressListener.reportProgress((double) pos / fileSize)) {
					break;
				}
			}
		} finally {
			in.close();
		}
	}

	private void addFrame(int offset, int len, int gain) {
		// All three tables grow together by doubling, from 1024 to 2048 and so on, so they always
		// stay the same length.
		if (mNumFrames == mFrameOffsets.length) {
			int size = mNumFrames * 2;
			mFrameOffsets = grow(mFrameOffsets, size);
			mFrameLens = grow(mFrameLens, size);
			mFrameGains = grow(mFrameGains, size);
		}
		mFrameOffsets[mNumFrames] = offset;
		mFrameLens[mNumFrames] = len;
		mFrameGains[mNumFrames] = gain;
		mNumFrames++;
	}

	private static int[] grow(int[] array, int size) {
		int[] bigger = new int[size];
		System.arraycopy(array, 0, bigger, 0, array.length);
		return bigger;
	}

	/** Returns the frame length, or 0 when b does not start with a Layer III header. */
	private int parseHeader(byte[] b, int len) {
		if ((b[0] & 0xFF) != 0xFF || (b[1] & 0xE0) != 0xE0) {
			return 0;
		}
		int versionBits = (b[1] >> 3) & 3;
		int layerBits = (b[1] >> 1) & 3;
		boolean crc = (b[1] & 1) == 0;
		int bitrateIndex = (b[2] >> 4) & 15;
		int sampleRateIndex = (b[2] >> 2) & 3;
		int padding = (b[2] >> 1) & 1;
		boolean mono = ((b[3] >> 6) & 3) == 3;
		if (versionBits == 1 || layerBits != 1 || bitrateIndex == 0 || bitrateIndex == 15
				|| sampleRateIndex == 3) {
			return 0;
		}
		boolean v1 = versionBits == 3;
		int bitrate = (v1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
		int sampleRate = SAMPLE_RATES[versionBits][sampleRateIndex];
		// Example: MPEG 1 at 128 kbps and 44100 Hz gives 144 * 128000 / 44100 = 417 bytes by
		// integer division, or 418 with padding.
		int frameLen = (v1 ? 144 : 72) * bitrate / sampleRate + padding;
		int channels = mono ? 1 : 2;
		// The side info size follows the MPEG audio standard: 17 bytes for mono or 32 otherwise in
		// MPEG 1, and 9 or 17 in MPEG 2 and 2.5.
		int sideInfoBytes = v1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
		int start = 4 + (crc ? 2 : 0);
		if (len < start + sideInfoBytes || frameLen < start + sideInfoBytes) {
			return 0;
		}
		// side info: skip main_data_begin, private bits and scfsi, then read global_gain of each
		// granule and channel
		int bit = start * 8;
		int granules;
		int granuleBits;
		if (v1) {
			// MPEG 1 side info starts with 9 bits of main_data_begin, 5 private bits for mono or 3
			// otherwise, and 4 scfsi bits per channel. MPEG 2 has 8 bits, then 1 or 2 private bits
			// and no scfsi.
			bit += 9 + (mono ? 5 : 3) + 4 * channels;
			granules = 2;
			// Each granule-and-channel block is 59 bits long in MPEG 1 and 63 in MPEG 2, so adding
			// this value steps to the next block.
			granuleBits = 59;
		} else {
			bit += 8 + (mono ? 1 : 2);
			granules = 1;
			granuleBits = 63;
		}
		int gain = 0;
		for (int i = 0; i < granules * channels; i++) {
			// global_gain sits 21 bits into each block, after part2_3_length (12 bits) and
			// big_values (9 bits).
			int g = readBits(b, bit + 21, 8);
			if (g > gain) {
				gain = g;
			}
			bit += granuleBits;
		}
		mVersionBits = versionBits;
		mSampleRateIndex = sampleRateIndex;
		mGain = gain;
		return frameLen;
	}

	private static int readBits(byte[] b, int bitOffset, int count) {
		int value = 0;
		for (int i = 0; i < count; i++) {
			int bit = bitOffset + i;
			// Bits are read most significant first, so bit 0 is the top bit of b[0]. For example,
			// offset 10 with count 3 reads the third to fifth bits from the top of b[1].
			value = (value << 1) | ((b[bit >> 3] >> (7 - (bit & 7))) & 1);
		}
		return value;
	}

	/** Skips an ID3v2 tag at the start; returns the bytes skipped. */
	private static long skipId3v2(InputStream in) throws IOException {
		byte[] b = new byte[10];
		in.mark(10);
		if (readFully(in, b, 10) == 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
			// The tag size is a syncsafe integer with 7 bits per byte, so bytes 0, 0, 2, 1 give 2
			// * 128 + 1 = 257. It excludes the 10-byte header, added on return, and a 10-byte
			// footer, added when flag 0x10 is set.
			long size = ((b[6] & 0x7F) << 21) | ((b[7] & 0x7F) << 14) | ((b[8] & 0x7F) << 7)
					| (b[9] & 0x7F);
			if ((b[5] & 0x10) != 0) {
				size += 10;
			}
			return 10 + skipFully(in, size);
		}
		// With no tag, resetting to the mark leaves the stream at the file's first byte.
		in.reset();
		return 0;
	}

	private static int readFully(InputStream in, byte[] b, int len) throws IOException {
		int total = 0;
		while (total < len) {
			// This loops because read may return fewer bytes than asked, so the total falls short
			// only at the end of the stream.
			int n = in.read(b, total, len - total);
			if (n < 0) {
				break;
			}
			total += n;
		}
		return total;
	}

	private static long skipFully(InputStream in, long count) throws IOException {
		long total = 0;
		while (total < count) {
			// skip may return 0 before the end, so a single read tells a stall apart from the end
			// of the stream.
			long n = in.skip(count - total);
			if (n <= 0) {
				if (in.read() < 0) {
					break;
				}
				n = 1;
			}
			total += n;
		}
		return total;
	}

	@Override
	public int getNumFrames() {
		return mNumFrames;
	}

	@Override
	public int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	@Override
	public int[] getFrameGains() {
		return mFrameGains;
	}

	@Override
	public int getSampleRate() {
		return mSampleRate;
	}

	@Override
	public void WriteFile(File outFile, int startFrame, int numFrames) throws IOException {
		// Clearing the flag here means a cancelWrite made before this call has no effect.
		mCancelWrite = false;
		if (startFrame < 0) {
			startFrame = 0;
		}
		// A range past the end is clipped to mNumFrames, and a negative startFrame is moved to
		// frame 0.
		int endFrame = Math.min(mNumFrames, startFrame + numFrames);
		RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
		FileOutputStream out = new FileOutputStream(outFile);
		try {
			byte[] buffer = new byte[MAX_FRAME_BYTES];
			long filePos = -1;
			for (int i = startFrame; i < endFrame && !mCancelWrite; i++) {
				// The code seeks only when a frame does not directly follow the previous one, so
				// contiguous frames are read without seeking.
				if (filePos != mFrameOffsets[i]) {
					in.seek(mFrameOffsets[i]);
				}
				in.readFully(buffer, 0, mFrameLens[i]);
				out.write(buffer, 0, mFrameLens[i]);
				filePos = mFrameOffsets[i] + mFrameLens[i];
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	public void clear() {
		// After this, getNumFrames returns 0 and getFrameGains returns null until the file is read
		// again.
		mFrameOffsets = null;
		mFrameLens = null;
		mFrameGains = null;
		mNumFrames = 0;
	}
}
