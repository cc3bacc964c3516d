/*
 * Covers the record page under Robolectric: a simulated microphone feeds a 300 Hz tone at
 * real-time pace while the page records, applies a voice from its grid, saves an MP3 into the ring
 * folder and sets it as the ringtone. Other tests check that a ringing call stops recording, that
 * leaving during the start tone holds recording back until return, that a work uploads to the test
 * server, and that the DIY ring tip confirms. Recording length is measured by the bytes the
 * microphone hands out, compared with the decoded length of what was saved. The static helpers of
 * DiyCutJobsTest provide the create tab, the waiting and the ring folder diffs.
 */
package com.iflytek.ui.create;

import static com.iflytek.ui.create.DiyCutJobsTest.decode;
import static com.iflytek.ui.create.DiyCutJobsTest.newRing;
import static com.iflytek.ui.create.DiyCutJobsTest.peak;
import static com.iflytek.ui.create.DiyCutJobsTest.ringFiles;
import static com.iflytek.ui.create.DiyCutJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.iflytek.StartHost;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.control.dialog.DiyRingTipDialog;
import com.iflytek.control.dialog.SaveWorkDialog;
import com.iflytek.essentialring.R;
import com.iflytek.player.item.PcmPlayableItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.login.AccountHost;
import com.iflytek.ui.setring.SetringHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import server.RingServer;

/** Record, voice change, save and set the recording, save a work on the server, the tip. */
@RunWith(RobolectricTestRunner.class)
public class DiyRecordJobsTest {
	/**
	 * The server from StartHost.prepare, used to log in and to inspect the stored works list.
	 */
	private static RingServer server;

	@BeforeClass
	public static void prepare() throws Exception {
		server = StartHost.prepare();
	}

	/** A microphone that hears a 300 Hz voice at the pace of real time (16 kHz mono 16-bit). */
	static class ToneSource implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Carries across reads so the sine keeps its phase from one buffer to the next.
		 */
		long sample;
		/**
		 * Every byte returned so far; the tests read it to see whether recording ran and how long.
		 */
		int bytes;

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			try {
				Thread.sleep(size / 32);
			} catch (InterruptedException e) {
				// An interrupted read returns 0 and adds nothing to bytes.
				return 0;
			}
			// Each sample is stored low byte first. With an odd size the last byte is left as it
			// was but still counted.
			for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
				short s = (short) (8000 * Math.sin(2 * Math.PI * 300 * sample / 16000.0));
				data[i] = (byte) s;
				data[i + 1] = (byte) (s >> 8);
			}
			bytes += size;
			return size;
		}
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Touches at (5, 5); a down followed by an up presses the record button once.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	/** The record page from the create tab, with a microphone, storage and the start tone. */
	static RecordRingActivity openRecordPage(ToneSource mic) throws Exception {
		CreateFragment create = DiyCutJobsTest.openCreateTab();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage with free blocks lets the page start recording.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Every media source reports a 300 ms duration, which makes the start tone last 300 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowAudioRecord.setSource(mic);
		create.getView().findViewById(R.id.record_change_voice).performClick();
		Intent intent = shadowOf(create.getActivity()).getNextStartedActivity();
		RecordRingActivity page = Robolectric.buildActivity(RecordRingActivity.class, intent).setup().get();
		StartHost.settle(300);
		return page;
	}

	@Test
	public void recordingIsVoiceChangedSavedAndSet() throws Exception {
		ToneSource mic = new ToneSource();
		RecordRingActivity page = openRecordPage(mic);
		View record = page.findViewById(R.id.record);
		TextView time = (TextView) page.findViewById(R.id.time);

		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		// the start tone plays first, then the recorder runs for about three seconds
		StartHost.settle(3500);
		// A second press stops the recording.
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		StartHost.settle(300);
		// 32,000 bytes a second, so at least two seconds of sound were heard.
		assertTrue("recorded " + mic.bytes, mic.bytes >= 32000 * 2);
		assertFalse(time.getText().toString(), "00:00".equals(time.getText().toString()));
		// Two bytes per mono sample, so this is the sample count.
		int recorded = mic.bytes / 2;

		// the voices of the grid: 原声, 回声, 娃娃音, 机器人, 加快速度 ...
		GridView voices = (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) page
				.findViewById(R.id.voice_change_container_layout)).getChildAt(1)).getChildAt(0);
		assertEquals(9, voices.getAdapter().getCount());
		// Item 4 of the grid is chosen; the save name below shows it is 加快速度.
		voices.performItemClick(voices.getAdapter().getView(4, null, voices), 4, 4);
		waitFor(() -> MyApplication.getInstance().ensurePlayerService().getCurrentItem() instanceof PcmPlayableItem);

		java.util.Set<File> rings = ringFiles();
		page.findViewById(R.id.save).performClick();
		File saved = newRing(rings);
		assertTrue(saved.getName(), saved.getName().startsWith("加快速度") && saved.getName().endsWith(".mp3"));
		short[] faster = decode(saved);
		// 1.5 times as fast: two thirds of the recorded length
		assertEquals(recorded / 1.5, faster.length, recorded * 0.1);
		// A peak above 4000 in the middle of the clip shows the changed voice keeps the tone's
		// level.
		assertTrue(peak(faster, faster.length / 3, faster.length / 2) > 4000);

		page.findViewById(R.id.set).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.set_ringtone_btn) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.set_ringtone_btn).performClick();
		waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_RINGTONE) != null);
		File ring = new File(SetringHost.pathOf(page, RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_RINGTONE)));
		assertTrue(ring.getName(), ring.getName().startsWith("加快速度"));
		// The ringtone decodes to the same length as the saved file.
		assertEquals(faster.length, decode(ring).length);
	}

	@Test
	public void aRingingCallStopsTheRecording() throws Exception {
		ToneSource mic = new ToneSource();
		RecordRingActivity page = openRecordPage(mic);
		touch(page.findViewById(R.id.record), MotionEvent.ACTION_DOWN);
		touch(page.findViewById(R.id.record), MotionEvent.ACTION_UP);
		StartHost.settle(1500);
		assertTrue(mic.bytes > 0);
		shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		StartHost.settle(300);
		int heard = mic.bytes;
		StartHost.settle(1000);
		// No more bytes after the call plus a further second shows the recorder stopped.
		assertEquals(heard, mic.bytes);
		// The recording stays savable after the stop.
		assertTrue(page.findViewById(R.id.save).isClickable());

		// leaving with an unsaved recording asks first
		page.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof AskDialog2 && ask.isShowing());
		assertFalse(page.isFinishing());
		// Only the dialog's OK lets the page finish.
		ask.findViewById(R.id.dlg_ok).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void leavingDuringTheStartToneHoldsTheRecordingUntilReturn() throws Exception {
		ToneSource mic = new ToneSource();
		RecordRingActivity page = openRecordPage(mic);
		touch(page.findViewById(R.id.record), MotionEvent.ACTION_DOWN);
		touch(page.findViewById(R.id.record), MotionEvent.ACTION_UP);
		// the user leaves while the start tone (300 ms) still plays
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
		StartHost.settle(1500);
		// Nothing may be read from the microphone while paused.
		assertEquals("heard in the background", 0, mic.bytes);

		InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
		StartHost.settle(1000);
		// On resume the held recording starts and reads from the microphone.
		assertTrue("recorded " + mic.bytes, mic.bytes > 0);
	}

	@Test
	public void workIsUploadedAndSavedOnTheServer() throws Exception {
		CreateFragment create = DiyCutJobsTest.openCreateTab();
		// Login comes before the save, so the work is filed for this account on the server.
		AccountHost.login(server, "13800000001");
		File clip = DiyCutJobsTest.makeSong(create.getActivity().getCacheDir(), "clip", 1);
		// The listener writes into an array the anonymous class can reach. A failure stores
		// "failed", which the startsWith("w") check tells apart from a server work number.
		final String[] saved = new String[2];
		SaveWorkDialog dialog = new SaveWorkDialog(create.getActivity(), create, "保存作品", null, "clip",
				clip.getPath(), 2, true, new Handler(), new SaveWorkDialog.SaveWorkListener() {
					public void onSaveWorkSucess(String serverWorkNo, String localWorkNo, int addMoney, boolean isMaked) {
						saved[0] = serverWorkNo;
						saved[1] = localWorkNo;
					}

					public void onSaveWorkFailed() {
						saved[0] = "failed";
					}
				});
		dialog.show();
		((EditText) dialog.findViewById(R.id.edit_work_name)).setText("我的剪辑");
		dialog.findViewById(R.id.dlg_ok).performClick();
		waitFor(() -> saved[0] != null);
		assertTrue(saved[0], saved[0].startsWith("w"));
		assertFalse(dialog.isShowing());

		// saved[1] is opened as a URL, and the bytes read from it must match the clip file.
		InputStream in = new URL(saved[1]).openStream();
		byte[] uploaded = new byte[(int) clip.length()];
		int n = 0;
		// Reads until the buffer is full or the stream ends, since one read may return fewer
		// bytes.
		for (int r; n < uploaded.length && (r = in.read(uploaded, n, uploaded.length - n)) > 0;) {
			n += r;
		}
		in.close();
		assertArrayEquals(Files.readAllBytes(clip.toPath()), uploaded);
		// The server's "lists" table must hold the work number, the name typed into the dialog and
		// the URL.
		String works = String.valueOf(server.store.table("lists").values());
		assertTrue(works, works.contains(saved[0]) && works.contains("我的剪辑") && works.contains(saved[1]));
	}

	@Test
	public void diyRingTipShowsAndConfirms() throws Exception {
		Activity a = DiyCutJobsTest.openCreateTab().getActivity();
		final boolean[] ok = new boolean[1];
		DiyRingTipDialog tip = new DiyRingTipDialog(a, "DIY彩铃开通成功", true, false);
		// The listener sets ok, which shows the OK button ran it.
		tip.setListener(() -> ok[0] = true);
		tip.show();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// StartHost.texts gathers the text under the dialog's decor view; it must contain the
		// given title and the tip string.
		String texts = String.valueOf(StartHost.texts(d.getWindow().getDecorView()));
		assertTrue(texts, texts.contains("DIY彩铃开通成功") && texts.contains(a.getString(R.string.open_diyring_success_tip2)));
		d.findViewById(R.id.tipdlgok).performClick();
		assertTrue(ok[0]);
		assertFalse(d.isShowing());
	}
}
