package com.iflytek.ui.helper;

import static org.junit.Assert.assertEquals;

import com.iflytek.essentialring.R;
import com.iflytek.ui.setring.SetringHost;
import com.iflytek.utility.AudioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** D6: the scan finds the rings the app downloaded (name_<app>_<singer>xyz.mp3) in the ring and root folders. */
@RunWith(RobolectricTestRunner.class)
public class LocalAudioScannerTest {

	@Test
	public void findsDownloadedRings() throws Exception {
		String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		File ringDir = new File(PathManager.getInstance().getRingDir());
		SetringHost.writeFile(new File(ringDir, "海边漫步_" + app + "_jay001.mp3"), 10);
		SetringHost.writeFile(new File(ringDir, "星空_" + app + "_x.mp3"), 10);
		SetringHost.writeFile(new File(ringDir, "other.mp3"), 10);
		SetringHost.writeFile(new File(PathManager.getInstance().getRootDir(), "小城_" + app + "_ann123.mp3"), 10);

		final ArrayList<AudioInfo> found = new ArrayList<AudioInfo>();
		final boolean[] finished = new boolean[1];
		new LocalAudioScanner().startScan(new LocalAudioScanner.ScanCallback() {
			public void onScanComplete(ArrayList<AudioInfo> audios) {
				found.addAll(audios);
				finished[0] = true;
			}

			public void onScanFailed() {
				finished[0] = true;
			}
		});
		SetringHost.waitFor(() -> finished[0]);

		assertEquals(3, found.size());
		AudioInfo sea = null;
		for (AudioInfo a : found) {
			if ("海边漫步".equals(a.mName)) {
				sea = a;
			}
		}
		assertEquals("jay", sea.mSinger);
		assertEquals(new File(ringDir, "海边漫步_" + app + "_jay001.mp3").getAbsolutePath(), sea.mPath);
	}
}
