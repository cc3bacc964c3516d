/*
 * Applies one voice effect to a buffer of 16-bit samples. change widens the samples to float,
 * dispatches by type to a time-stretch, pitch-shift, echo or robot routine, then clamps the result
 * back to short. Pitch shifting builds on stretch: it stretches by 1/factor and then resamples by
 * factor, so the length stays the same. ORIGINAL and any unknown type return the input array
 * itself.
 */
package com.iflytek.voicechange;

/**
 * The voice effects of the recording screen, on mono 16-bit samples.
 */
public class VoiceChanger {
	public static final int ORIGINAL = 0;
	public static final int TOMCAT = 1;
	public static final int CHILD = 2;
	public static final int MALE = 4;
	public static final int FASTER = 5;
	public static final int SLOWER = 6;
	public static final int ECHO = 7;
	public static final int ROBOT = 8;

	public static short[] change(short[] samples, int voiceType, int sampleRate) {
		float[] in = new float[samples.length];
		for (int i = 0; i < in.length; i++) {
			in[i] = samples[i];
		}
		float[] out;
		switch (voiceType) {
		case TOMCAT:
			out = shiftPitch(in, 1.9f, sampleRate);
			break;
		case CHILD:
			out = shiftPitch(in, 1.45f, sampleRate);
			break;
		case MALE:
			out = shiftPitch(in, 0.72f, sampleRate);
			break;
		case FASTER:
			out = stretch(in, 1.5f, sampleRate);
			break;
		case SLOWER:
			out = stretch(in, 0.65f, sampleRate);
			break;
		case ECHO:
			out = echo(in, sampleRate);
			break;
		case ROBOT:
			out = robot(in, sampleRate);
			break;
		default:
			return samples;
		}
		short[] result = new short[out.length];
		for (int i = 0; i < out.length; i++) {
			float v = out[i];
			// Clamping avoids wraparound: without it, a float of 40000 narrowed to short would
			// come out negative, as -25536.
			result[i] = (short) (v > Short.MAX_VALUE ? Short.MAX_VALUE
					: v < Short.MIN_VALUE ? Short.MIN_VALUE : v);
		}
		return result;
	}

	/** Changes the speed by tempo (2 = twice as fast) and keeps the pitch (WSOLA). */
	static float[] stretch(float[] in, float tempo, int sampleRate) {
		// A frame is 30 ms rounded down to an even count, so hop is exactly half. At 16000 Hz that
		// gives 480 samples per frame, a hop of 240 and a search of 160 each way.
		int frame = sampleRate * 30 / 1000 / 2 * 2;
		int hop = frame / 2;
		int search = sampleRate * 10 / 1000;
		int outLen = (int) (in.length / tempo);
		// One spare frame of room lets the last overlap-add write past outLen; it is cut off at
		// the end.
		float[] out = new float[outLen + frame];
		float[] window = new float[frame];
		for (int i = 0; i < frame; i++) {
			// Periodic Hann window: copies spaced one hop apart sum to 1, so overlapping frames
			// keep the level.
			window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / frame));
		}
		int prev = 0;
		for (int k = 0;; k++) {
			int outPos = k * hop;
			// Output frame k sits at k*hop and reads from about k*hop*tempo in the input. With
			// tempo 1.5 and hop 240, frame 2 is taken from near input 720 and placed at 480.
			int nominal = Math.round(k * hop * tempo);
			// The search margin in this test keeps every candidate's reads inside the input.
			// Output beyond the last placed frame stays zero, and so does all of it when the input
			// is shorter than one frame plus the search.
			if (nominal + frame + search >= in.length || outPos + frame > out.length) {
				break;
			}
			int best = nominal;
			if (k > 0) {
				// the segment that best continues the previous one, near the nominal position
				int target = prev + hop;
				// The candidate is compared with prev+hop, the input that directly follows the
				// first half of the previous frame.
				double bestScore = -Double.MAX_VALUE;
				for (int d = -search; d <= search; d++) {
					int cand = nominal + d;
					if (cand < 0) {
						continue;
					}
					// energy starts at 1, so a silent candidate divides by 1 rather than by 0.
					double corr = 0, energy = 1;
					// Only every fourth sample of one hop is compared, a quarter of the work of a
					// full correlation.
					for (int i = 0; i < hop; i += 4) {
						corr += in[cand + i] * in[target + i];
						energy += in[cand + i] * in[cand + i];
					}
					// The correlation is normalised by the candidate's own energy, so a loud
					// segment doesn't win by level alone. On a tie the earliest, most negative
					// offset is kept.
					double score = corr / Math.sqrt(energy);
					if (score > bestScore) {
						bestScore = score;
						best = cand;
					}
				}
			}
			for (int i = 0; i < frame; i++) {
				out[outPos + i] += in[best + i] * window[i];
			}
			prev = best;
		}
		// The output is cut to in.length / tempo: 48000 samples at tempo 1.5 give 32000.
		float[] trimmed = new float[outLen];
		System.arraycopy(out, 0, trimmed, 0, outLen);
		return trimmed;
	}

	/** Multiplies the pitch by factor and keeps the length. */
	static float[] shiftPitch(float[] in, float factor, int sampleRate) {
		// Stretching by 1/factor makes the sound factor times longer at the same pitch. Reading it
		// back factor times faster restores the length and raises the pitch. For factor 2, 1000
		// samples stretch to 2000 and are read at 0, 2, 4 and so on.
		float[] stretched = stretch(in, 1 / factor, sampleRate);
		float[] out = new float[in.length];
		for (int i = 0; i < out.length; i++) {
			// Linear interpolation: pos 3.8 takes 0.2 of sample 3 plus 0.8 of sample 4.
			float pos = i * factor;
			int j = (int) pos;
			// Positions that would need data past the stretched buffer stay 0.
			if (j + 1 >= stretched.length) {
				break;
			}
			float frac = pos - j;
			out[i] = stretched[j] * (1 - frac) + stretched[j + 1] * frac;
		}
		return out;
	}

	/** Repeats the voice every 250 ms, each repeat quieter, with a tail for the last repeats. */
	static float[] echo(float[] in, int sampleRate) {
		// A delay of 250 ms is 4000 samples at 16000 Hz. The output grows by four delays so that
		// the fading repeats can ring out.
		int delay = sampleRate / 4;
		float[] out = new float[in.length + delay * 4];
		for (int i = 0; i < out.length; i++) {
			float x = i < in.length ? in[i] * 0.8f : 0;
			// Feedback comb: each repeat is 0.45 of the one before, so the 0.8 input echoes at
			// 0.36, then at 0.162.
			out[i] = i >= delay ? x + 0.45f * out[i - delay] : x;
		}
		return out;
	}

	/** Ring modulation at 50 Hz and a short metallic resonance. */
	static float[] robot(float[] in, int sampleRate) {
		// A 10 ms feedback delay, 160 samples at 16000 Hz, makes the resonance ring at 100 Hz and
		// its multiples.
		int delay = sampleRate / 100;
		float[] out = new float[in.length];
		for (int i = 0; i < out.length; i++) {
			// Multiplying by a 50 Hz sine moves each frequency f to f-50 and f+50, which gives the
			// metallic tone.
			float x = in[i] * (float) Math.sin(2 * Math.PI * 50 * i / sampleRate) * 0.7f;
			out[i] = i >= delay ? x + 0.5f * out[i - delay] : x;
		}
		return out;
	}
}
