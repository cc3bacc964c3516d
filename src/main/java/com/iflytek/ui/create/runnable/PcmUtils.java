/*
 * Converts between little-endian byte buffers and short samples, and reads or writes whole PCM
 * files through those conversions.
 */
package com.iflytek.ui.create.runnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 16-bit little-endian PCM read and written as shorts.
 */
public class PcmUtils {

	public static short[] readPcm(String path) throws IOException {
		File file = new File(path);
		// The whole file is held in memory; toShorts drops an odd trailing byte.
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int total = 0;
			while (total < bytes.length) {
				int n = in.read(bytes, total, bytes.length - total);
				if (n < 0) {
					break;
				}
				total += n;
			}
			return toShorts(bytes, total);
		} finally {
			in.close();
		}
	}

	public static void writePcm(String path, short[] samples, int count) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			byte[] bytes = new byte[8192];
			// Writes in chunks of 4096 samples through one reused byte buffer.
			for (int i = 0; i < count; i += bytes.length / 2) {
				int n = Math.min(bytes.length / 2, count - i);
				toBytes(samples, i, n, bytes);
				out.write(bytes, 0, n * 2);
			}
		} finally {
			out.close();
		}
	}

	public static short[] toShorts(byte[] bytes, int length) {
		short[] samples = new short[length / 2];
		for (int i = 0; i < samples.length; i++) {
			// The low byte is masked to stay unsigned; the high byte keeps its sign, giving the
			// signed sample.
			samples[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
		}
		return samples;
	}

	public static void toBytes(short[] samples, int offset, int count, byte[] out) {
		for (int i = 0; i < count; i++) {
			short s = samples[offset + i];
			// out is always filled from index 0, whatever the offset, so it must hold 2 * count
			// bytes.
			out[2 * i] = (byte) s;
			out[2 * i + 1] = (byte) (s >> 8);
		}
	}

	public static short clip(float value) {
		if (value > Short.MAX_VALUE) {
			return Short.MAX_VALUE;
		}
		if (value < Short.MIN_VALUE) {
			return Short.MIN_VALUE;
		}
		// Within range, the cast truncates toward zero.
		return (short) value;
	}
}
