/*
 * Feeds raw PCM through the jump3r LAME port in blocks of 8192 frames, writes each block's MP3
 * output as it comes, then flushes the encoder's remaining data. initLame wires the port's modules
 * together by hand and sets the output format from the fields. setAudioParams must therefore be
 * called before the step runs to take effect. The duration reported at the end comes from the PCM
 * size and the stated PCM bit rate, not from the MP3.
 */
package com.iflytek.ui.create.runnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Encodes 16-bit little-endian PCM to MP3 (no served package encodes AAC, so a destination named
 * .aac holds MP3 data). The format defaults to the recorder's: 16 kHz mono. Uses the LAME port's
 * own classes, as its javax.sound front end does not exist on Android.
 */
public class EncodeRunnable extends BaseRunnable {
	private static final int PCM_FRAMES = 8192;

	private int mSampleRate = 16000;
	private int mChannels = 1;
	/**
	 * PCM bit rate of the default format: 16000 samples of 16 bits, one channel, per second.
	 */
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
		Lame lame = new Lame();
		LameGlobalFlags flags = initLame(lame);
		int frameBytes = mChannels * mBitsPerSample / 8;
		InputStream in = new BufferedInputStream(new FileInputStream(mSrcPath), 65536);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(mDstPath), 65536);
		try {
			byte[] pcm = new byte[PCM_FRAMES * frameBytes];
			int[][] samples = new int[2][PCM_FRAMES];
			// Sized at 1.25 bytes per frame plus 7200, LAME's worst-case output bound for one
			// encode call.
			byte[] mp3 = new byte[PCM_FRAMES * 5 / 4 + 7200];
			long done = 0;
			while (!isCancelled()) {
				int n = 0;
				while (n < pcm.length) {
					int r = in.read(pcm, n, pcm.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				// A trailing partial frame is dropped; an empty read ends the loop.
				int frames = n / frameBytes;
				if (frames == 0) {
					break;
				}
				// LAME takes 32-bit samples, one array per channel (the same one for mono)
				for (int i = 0; i < frames; i++) {
					for (int c = 0; c < 2; c++) {
						int k = i * frameBytes + (c < mChannels ? c * 2 : 0);
						// The masked low byte goes to bits 16 to 23 and the signed high byte to
						// bits 24 to 31, so each 16-bit sample becomes the same value times 65536.
						samples[c][i] = ((pcm[k] & 0xFF) << 16) | (pcm[k + 1] << 24);
					}
				}
				int size = lame.lame_encode_buffer_int(flags, samples[0], samples[1], frames, mp3,
						0, mp3.length);
				if (size < 0) {
					throw new IllegalStateException("lame error " + size);
				}
				out.write(mp3, 0, size);
				done += n;
				reportProgress(done, length);
			}
			// Flush writes out the frames LAME still holds; without it the end of the audio would
			// be lost.
			out.write(mp3, 0, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
		} finally {
			lame.lame_close(flags);
			in.close();
			out.close();
		}
		if (mListener != null && mBitRate > 0 && !isCancelled()) {
			// Bytes to milliseconds at the PCM bit rate: 320000 bytes at 256000 bits per second is
			// 10000 ms. A bit rate of 0 skips the report.
			mListener.onUpdateDuration((int) (length * 8 * 1000 / mBitRate));
		}
		return mDstPath;
	}

	private LameGlobalFlags initLame(Lame lame) {
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets presets = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		// Each module gets its collaborators before lame_init, since the port's classes call one
		// another through these references.
		lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		presets.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);

		LameGlobalFlags flags = lame.lame_init();
		flags.num_channels = mChannels;
		flags.in_samplerate = mSampleRate;
		flags.mode = mChannels == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
		// MP3 bit rate in kbps: 128 at 32 kHz and above, 64 below, so the 16 kHz default uses 64.
		flags.brate = mSampleRate >= 32000 ? 128 : 64;
		flags.quality = 5;
		// Tag fields are initialised, but automatic tag writing is turned off, so the encoder adds
		// no ID3 tag to the stream.
		id3.id3tag_init(flags);
		flags.write_id3tag_automatic = false;
		// A negative result means LAME rejects the format, and the step fails through
		// BaseRunnable.
		if (lame.lame_init_params(flags) < 0) {
			throw new IllegalArgumentException("unsupported format " + mSampleRate + "/" + mChannels);
		}
		return flags;
	}
}
