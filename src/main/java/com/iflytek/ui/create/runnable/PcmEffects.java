/*
 * Pure helpers plus a stateful Reverb. fadeGain gives the gain for one frame, and applyFade
 * applies it across a buffer of interleaved samples. Reverb keeps its delay lines between calls,
 * so a clip can be processed in consecutive blocks.
 */
package com.iflytek.ui.create.runnable;

/**
 * Fades and reverb on interleaved 16-bit PCM, shared by FadeAndEqRunnable and PcmPlayableItem.
 */
public class PcmEffects {

	/**
	 * Gain at a frame (one sample per channel) of a clip: rises from 0 over fadeInFrames, falls to
	 * 0 over the last fadeOutFrames.
	 */
	public static float fadeGain(long frame, long totalFrames, long fadeInFrames,
			long fadeOutFrames) {
		float gain = 1f;
		if (fadeInFrames > 0 && frame < fadeInFrames) {
			// Linear rise: with fadeInFrames 100, frame 25 gets 0.25.
			gain = (float) frame / fadeInFrames;
		}
		long left = totalFrames - frame;
		if (fadeOutFrames > 0 && left < fadeOutFrames) {
			// The fade-out never raises the gain, so overlapping fades take the smaller. With
			// totalFrames 1000 and fadeOutFrames 100, frame 950 has 50 left and gets 0.5. Frames
			// past the end clamp to 0.
			gain = Math.min(gain, Math.max(0f, (float) left / fadeOutFrames));
		}
		return gain;
	}

	/** Multiplies count interleaved samples by their fade gain; firstFrame is the clip position. */
	public static void applyFade(short[] samples, int count, int channels, long firstFrame,
			long totalFrames, long fadeInFrames, long fadeOutFrames) {
		if (fadeInFrames <= 0 && fadeOutFrames <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			// i / channels turns an interleaved index into its frame, so all channels of a frame
			// share one gain.
			float gain = fadeGain(firstFrame + i / channels, totalFrames, fadeInFrames,
					fadeOutFrames);
			// A gain of 1 leaves the sample untouched.
			if (gain < 1f) {
				samples[i] = (short) (samples[i] * gain);
			}
		}
	}

	/**
	 * Reverb for the equalizer types (1 = none). Four damped comb filters and two all-pass filters
	 * per channel.
	 */
	public static class Reverb {
		// per type: room scale, feedback, damping, wet share
		private static final float[][] PRESETS = new float[12][];
		static {
			// Indexed by eq type; types without an entry (0, 1, 4 and 6) stay null and get no
			// reverb.
			PRESETS[2] = new float[] { 0.6f, 0.70f, 0.40f, 0.20f };
			PRESETS[3] = new float[] { 0.8f, 0.75f, 0.40f, 0.25f };
			PRESETS[5] = new float[] { 1.0f, 0.80f, 0.30f, 0.30f };
			PRESETS[7] = new float[] { 1.2f, 0.84f, 0.30f, 0.35f };
			PRESETS[8] = new float[] { 1.0f, 0.78f, 0.50f, 0.25f };
			PRESETS[9] = new float[] { 1.5f, 0.88f, 0.20f, 0.40f };
			PRESETS[10] = new float[] { 1.3f, 0.86f, 0.25f, 0.35f };
			PRESETS[11] = new float[] { 1.8f, 0.90f, 0.20f, 0.45f };
		}
		/**
		 * Delays in samples at 44100 Hz, scaled in the constructor for the real rate and room
		 * size.
		 */
		private static final int[] COMB_DELAYS = { 1116, 1188, 1277, 1356 };
		private static final int[] ALLPASS_DELAYS = { 556, 441 };

		private final int mChannels;
		private final float mFeedback, mDamp, mWet;
		private final float[][][] mCombs, mAllpasses;
		private final int[][] mCombIndex, mAllpassIndex;
		private final float[][] mCombStore;

		/** Returns null when the type has no reverb. */
		public static Reverb create(int eqType, int sampleRate, int channels) {
			if (eqType < 0 || eqType >= PRESETS.length || PRESETS[eqType] == null) {
				return null;
			}
			return new Reverb(PRESETS[eqType], sampleRate, channels);
		}

		private Reverb(float[] preset, int sampleRate, int channels) {
			mChannels = channels;
			mFeedback = preset[1];
			mDamp = preset[2];
			mWet = preset[3];
			// At 16000 Hz with room 1.0, the first comb is 1116 * 16000 / 44100, about 404
			// samples.
			float scale = preset[0] * sampleRate / 44100f;
			mCombs = new float[channels][COMB_DELAYS.length][];
			mAllpasses = new float[channels][ALLPASS_DELAYS.length][];
			mCombIndex = new int[channels][COMB_DELAYS.length];
			mAllpassIndex = new int[channels][ALLPASS_DELAYS.length];
			mCombStore = new float[channels][COMB_DELAYS.length];
			for (int c = 0; c < channels; c++) {
				// Each further channel adds 23 samples to every delay, so the channels do not echo
				// in step.
				int spread = c * 23;
				for (int i = 0; i < COMB_DELAYS.length; i++) {
					// At least one slot, so the index modulo the length stays valid at very low
					// rates.
					mCombs[c][i] = new float[Math.max(1, (int) ((COMB_DELAYS[i] + spread) * scale))];
				}
				for (int i = 0; i < ALLPASS_DELAYS.length; i++) {
					mAllpasses[c][i] = new float[Math.max(1,
							(int) ((ALLPASS_DELAYS[i] + spread) * scale))];
				}
			}
		}

		public void process(short[] samples, int count) {
			for (int i = 0; i < count; i++) {
				// Samples must be interleaved and start on a frame boundary for i % channels to
				// name the channel.
				int c = i % mChannels;
				// The combs are fed a tenth of the input, and their summed output is scaled up by
				// 3 in the final mix.
				float in = samples[i] * 0.1f;
				float out = 0;
				for (int k = 0; k < COMB_DELAYS.length; k++) {
					float[] buf = mCombs[c][k];
					int idx = mCombIndex[c][k];
					float y = buf[idx];
					// One-pole low-pass on the comb output: higher damping keeps more of the
					// stored value and cuts the highs faster.
					mCombStore[c][k] = y * (1 - mDamp) + mCombStore[c][k] * mDamp;
					buf[idx] = in + mCombStore[c][k] * mFeedback;
					mCombIndex[c][k] = (idx + 1) % buf.length;
					out += y;
				}
				for (int k = 0; k < ALLPASS_DELAYS.length; k++) {
					float[] buf = mAllpasses[c][k];
					int idx = mAllpassIndex[c][k];
					float bufOut = buf[idx];
					// All-pass step with gain 0.5 on the delayed value.
					buf[idx] = out + bufOut * 0.5f;
					mAllpassIndex[c][k] = (idx + 1) % buf.length;
					out = bufOut - out;
				}
				// Dry share 1 - wet plus the wet reverb, clipped to 16 bits.
				samples[i] = PcmUtils.clip(samples[i] * (1 - mWet) + out * 3f * mWet);
			}
		}
	}
}
