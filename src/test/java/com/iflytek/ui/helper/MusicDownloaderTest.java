/*
 * Downloads setring_ring.mp3 from the RingServer with MusicDownloader into files/ring. It pauses
 * from inside the first onProgress call and resumes with a second onPauseClick, so that call
 * toggles between the two. While paused, the .tmp part must hold exactly the first reported size
 * and the final file must not exist yet. After resuming, the callback must see the full length,
 * the next progress must be past the paused size, the bytes must equal the server's file and the
 * part must be gone.
 */
package com.iflytek.ui.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.control.dialog.RingOperationPopup;
import com.iflytek.http.WebMusicItem;
import com.iflytek.ui.setring.SetringHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.RingServer;

/** A web ring downloads with progress; a pause keeps the part and a resume asks only for the rest. */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloaderTest {

	@BeforeClass
	public static void startServer() throws Exception {
		SetringHost.server();
	}

	@Test
	public void pausesAndResumesWithRange() throws Exception {
		RingServer server = SetringHost.server();
		final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ring");
		final List<Integer> progress = new ArrayList<Integer>();
		final WebMusicItem[] done = new WebMusicItem[1];
		final MusicDownloader downloader = new MusicDownloader(RuntimeEnvironment.getApplication(), dir.getPath(),
				(RingOperationPopup) null, true) {
			@Override
			public void onProgress(WebMusicItem item) {
				super.onProgress(item);
				// The list is filled on the download's progress calls and read by the test's waits
				// and asserts, so additions are synchronized on it.
				synchronized (progress) {
					progress.add(item.getCurrentDownloadingSize());
					// Only the first progress call pauses. Later calls, after the resume, just
					// record sizes.
					if (progress.size() == 1) {
						onPauseClick(); // pause after the first block
					}
				}
			}
		};
		downloader.setDownloadCallback(new MusicDownloader.DownloadCallback() {
			public void execute(WebMusicItem item) {
				done[0] = item;
			}
		});
		WebMusicItem item = new WebMusicItem();
		item.setFileDownloadUrl(server.fileUrl("setring_ring.mp3"));
		item.setFileName("晨光_ring_jay001");
		downloader.startDownload(item);

		final File part = new File(dir, "晨光_ring_jay001.mp3.tmp");
		Thread.sleep(300);
		// Waits until the part file on disk has exactly the size of the first reported block, so
		// nothing was written after the pause.
		SetringHost.waitFor(() -> !progress.isEmpty() && part.length() == progress.get(0));
		int paused = progress.get(0);
		byte[] whole = server.store.file("setring_ring.mp3");
		// The paused size must lie strictly between 0 and the whole file's length, so the pause
		// really cut the download short.
		assertTrue(paused > 0 && paused < whole.length);
		assertFalse(new File(dir, "晨光_ring_jay001.mp3").exists());

		downloader.onPauseClick(); // resume
		SetringHost.waitFor(() -> done[0] != null);
		assertEquals(whole.length, done[0].getFileLength());
		// the resumed download continued from the part: its first block ends past the paused size
		assertTrue(progress.get(1) > paused);
		assertArrayEquals(whole, Files.readAllBytes(new File(dir, "晨光_ring_jay001.mp3").toPath()));
		assertFalse(part.exists());
	}
}
