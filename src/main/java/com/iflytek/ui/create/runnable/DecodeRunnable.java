/*
 * Turns an MP3 into raw PCM with the JLayer decoder, frame by frame, and tells the listener the
 * format and duration it finds along the way.
 */
package com.iflytek.ui.create.runnable;

import com.iflytek.player.streamplayer.AudioParam;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes an MP3 file to 16-bit little-endian PCM. Reports the format through onUpdateAudioParam
 * after the first frame and the length in ms through onUpdateDuration at the end.
 */
public class DecodeRunnable extends BaseRunnable {

	public DecodeRunnable(String mp3Path, String pcmPath, ResultListener listener) {
		super(mp3Path, pcmPath, listener, STEP_DECODE);
	}

	@Override
	protected String process() throws Exception {
		long fileSize = new File(mSrcPath).length();
		FileInputStream fis = new FileInputStream(mSrcPath);
		Bitstream bitstream = new Bitstream(new BufferedInputStream(fis, 16384));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(mDstPath), 65536);
		try {
			Decoder decoder = new Decoder();
			byte[] bytes = new byte[0];
			long samples = 0;
			int sampleRate = 0, channels = 0;
			Header header;
			while (!isCancelled() && (header = bitstream.readFrame()) != null) {
				SampleBuffer buffer;
				try {
					// A frame that fails to decode is closed and skipped, so damaged frames
					// shorten the output instead of failing the step.
					buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				} catch (DecoderException e) {
					bitstream.closeFrame();
					continue;
				}
				// sampleRate stays 0 until a frame decodes, so the format is taken from, and
				// reported for, the first good frame only.
				if (sampleRate == 0) {
					sampleRate = decoder.getOutputFrequency();
					channels = decoder.getOutputChannels();
					if (mListener != null) {
						mListener.onUpdateAudioParam(new AudioParam(sampleRate, channels, 16));
					}
				}
				int len = buffer.getBufferLength();
				// The byte buffer grows to fit the largest frame and is reused; each short takes
				// two bytes.
				if (bytes.length < len * 2) {
					bytes = new byte[len * 2];
				}
				PcmUtils.toBytes(buffer.getBuffer(), 0, len, bytes);
				out.write(bytes, 0, len * 2);
				samples += len;
				bitstream.closeFrame();
				// Progress is the underlying file position, which runs ahead of decoding by
				// whatever the buffered stream has already read.
				reportProgress(fis.getChannel().position(), fileSize);
			}
			// With no decodable frame the step fails, and BaseRunnable deletes the empty output.
			if (sampleRate == 0) {
				throw new IOException("no mp3 frame");
			}
			if (mListener != null && !isCancelled()) {
				// getBufferLength counts interleaved samples, so dividing by channels gives
				// frames: 441000 samples of stereo at 44100 Hz is 5000 ms.
				mListener.onUpdateDuration((int) (samples / channels * 1000 / sampleRate));
			}
		} finally {
			bitstream.close();
			out.close();
		}
		return mDstPath;
	}
}
