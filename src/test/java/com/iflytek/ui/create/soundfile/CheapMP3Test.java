/*
 * Encodes three seconds of a 440 Hz stereo tone to MP3 and opens it with CheapSoundFile to check
 * the rate, frame size, frame count and gains. It then cuts 30 frames out with WriteFile, decodes
 * the cut, and checks its length and peak level. The listener stores each runnable's output path
 * in result and clears it on error, so each step's outcome is checked right after that step runs.
 */
package com.iflytek.ui.create.soundfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.ui.create.runnable.BaseRunnable;
import com.iflytek.ui.create.runnable.DecodeRunnable;
import com.iflytek.ui.create.runnable.EncodeRunnable;
import com.iflytek.ui.create.runnable.PcmUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class CheapMP3Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String[] result = new String[1];

	private BaseRunnable.ResultListener listener = new BaseRunnable.ResultListener() {
		public void onRunComplete(String output, int stepType) {
			result[0] = output;
		}

		public void onRunError(int errorCode, int stepType) {
			result[0] = null;
		}

		public void onRunProgress(int progress, int max, int stepType) {
		}

		public void onUpdateAudioParam(AudioParam audioParam) {
		}

		public void onUpdateDuration(int duration) {
		}
	};

	@Test
	public void encodedSineIsReadCutAndDecoded() throws Exception {
		// 3 s of a 440 Hz tone, 44.1 kHz stereo
		short[] pcm = new short[44100 * 3 * 2];
		for (int i = 0; i < pcm.length; i++) {
			// i / 2 is the frame index, so both interleaved channels get the same sample. The
			// amplitude of 8000 is what the peak check at the end looks for.
			pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 2) / 44100.0));
		}
		String pcmPath = tmp.newFile("tone.pcm").getPath();
		PcmUtils.writePcm(pcmPath, pcm, pcm.length);
		String mp3Path = new File(tmp.getRoot(), "tone.mp3").getPath();
		EncodeRunnable encode = new EncodeRunnable(pcmPath, mp3Path, listener);
		// The third value, 44100 × 16 × 2 = 1411200, is the uncompressed bit rate of 16-bit stereo
		// at this sample rate.
		encode.setAudioParams(44100, 2, 44100 * 16 * 2, 16);
		encode.run();
		assertEquals(mp3Path, result[0]);

		CheapSoundFile soundFile = CheapSoundFile.create(mp3Path, null);
		assertEquals(44100, soundFile.getSampleRate());
		assertEquals(1152, soundFile.getSamplesPerFrame());
		int frames = soundFile.getNumFrames();
		// 3 s × 44100 / 1152 samples per frame is about 114.8 frames; the range leaves a few
		// frames of slack above that.
		assertTrue("frames " + frames, frames >= 115 && frames <= 120);
		assertTrue(soundFile.getFrameGains()[frames / 2] > 0);

		File cut = new File(tmp.getRoot(), "cut.mp3");
		// Writes 30 frames starting at frame 40, as the frame count checked below confirms. Thirty
		// of about 115 frames is under a third of the file.
		soundFile.WriteFile(cut, 40, 30);
		assertTrue(cut.length() > 0 && cut.length() < new File(mp3Path).length() / 3);
		assertEquals(30, ((CheapMP3) CheapSoundFile.create(cut.getPath(), null)).getNumFrames());

		String decoded = new File(tmp.getRoot(), "cut.pcm").getPath();
		new DecodeRunnable(cut.getPath(), decoded, listener).run();
		assertEquals(decoded, result[0]);
		// the first frame may need bit-reservoir data from before the cut
		long decodedFrames = new File(decoded).length() / 4;
		assertTrue("decoded " + decodedFrames, decodedFrames >= 29 * 1152 && decodedFrames <= 30 * 1152);
		short[] samples = PcmUtils.readPcm(decoded);
		int peak = 0;
		// Only the second half is scanned, away from the first frame. A peak between 6000 and
		// 10000 shows the 8000 amplitude survived encoding and decoding.
		for (int i = samples.length / 2; i < samples.length; i++) {
			peak = Math.max(peak, Math.abs(samples[i]));
		}
		assertTrue("peak " + peak, peak > 6000 && peak < 10000);

		// Raw PCM is not recognised as any sound file, so create returns null.
		assertNull(CheapSoundFile.create(pcmPath, null));
	}
}
