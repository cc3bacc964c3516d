/*
 * Checks FadeAndEqRunnable on one second of constant-level 8 kHz mono PCM. The run helper writes
 * the input to a temporary file, runs the step synchronously and checks that the listener reported
 * the output path. It then reads the result back so the test can measure the fade ramps and see
 * whether an eq type changes the level.
 */
package com.iflytek.ui.create.runnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.iflytek.player.streamplayer.AudioParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

public class FadeAndEqRunnableTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String output;

	/**
	 * run compares output with the expected path straight after run(), so the step must call
	 * onRunComplete before run() returns.
	 */
	private BaseRunnable.ResultListener listener = new BaseRunnable.ResultListener() {
		public void onRunComplete(String path, int stepType) {
			assertEquals(BaseRunnable.STEP_FADE_AND_EQ, stepType);
			output = path;
		}

		public void onRunError(int errorCode, int stepType) {
		}

		public void onRunProgress(int progress, int max, int stepType) {
		}

		public void onUpdateAudioParam(AudioParam audioParam) {
		}

		public void onUpdateDuration(int duration) {
		}
	};

	private short[] run(int eqType, int fadeIn, int fadeOut) throws Exception {
		// 1 s at 8 kHz mono, a constant level
		short[] pcm = new short[8000];
		Arrays.fill(pcm, (short) 10000);
		String src = tmp.newFile().getPath();
		PcmUtils.writePcm(src, pcm, pcm.length);
		// The name carries the eq type and fade-in, so the three runs write out1200.pcm, out10.pcm
		// and out50.pcm and never overwrite each other.
		String dst = new File(tmp.getRoot(), "out" + eqType + fadeIn + ".pcm").getPath();
		FadeAndEqRunnable runnable = new FadeAndEqRunnable(src, dst, 8000, 16, 1, listener);
		runnable.setEqType(eqType);
		runnable.setFadeInDuration(fadeIn);
		runnable.setFadeOutDuration(fadeOut);
		runnable.run();
		assertEquals(dst, output);
		return PcmUtils.readPcm(dst);
	}

	@Test
	public void fadesRampTheEnds() throws Exception {
		short[] out = run(1, 200, 100);
		assertEquals(8000, out.length);
		assertEquals(0, out[0]);
		// With the durations read as milliseconds, a fade-in of 200 at 8000 samples per second
		// spans 1600 samples, so a linear ramp is halfway (5000, within 20) at sample 800. The
		// fade-out of 100 spans the last 800 samples and is halfway at 7600.
		assertEquals(5000, out[800], 20);
		assertEquals(10000, out[4000]);
		assertEquals(5000, out[7600], 20);
		assertEquals(0, out[7999], 150);

		// Eq type 1 with no fades must leave the level at 10000, while type 5 must change it.
		short[] plain = run(1, 0, 0);
		assertEquals(10000, plain[0]);
		assertNotEquals(10000, run(5, 0, 0)[4000]);
	}
}
