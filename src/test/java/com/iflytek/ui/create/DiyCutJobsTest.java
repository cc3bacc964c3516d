package com.iflytek.ui.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.media.RingtoneManager;
import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.StartHost;
import com.iflytek.config.AppConfig;
import com.iflytek.essentialring.R;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.ui.create.runnable.BaseRunnable;
import com.iflytek.ui.create.runnable.DecodeRunnable;
import com.iflytek.ui.create.runnable.EncodeRunnable;
import com.iflytek.ui.create.runnable.PcmUtils;
import com.iflytek.ui.create.soundfile.CheapMP3;
import com.iflytek.ui.create.soundfile.CheapSoundFile;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.setring.SetringHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** F1 create hub, F2 pick a song, F3 cut, F4 fade, F5 save, F6 set, from the start. */
@RunWith(RobolectricTestRunner.class)
public class DiyCutJobsTest {

	@BeforeClass
	public static void prepare() throws Exception {
		StartHost.prepare();
	}

	@Before
	public void providers() {
		SetringHost.installProviders();
	}

	static final BaseRunnable.ResultListener QUIET = new BaseRunnable.ResultListener() {
		public void onRunComplete(String output, int stepType) {
		}

		public void onRunError(int errorCode, int stepType) {
			throw new AssertionError("step " + stepType + " error " + errorCode);
		}

		public void onRunProgress(int progress, int max, int stepType) {
		}

		public void onUpdateAudioParam(AudioParam audioParam) {
		}

		public void onUpdateDuration(int duration) {
		}
	};

	/** A song of the given seconds, a 440 Hz tone at 44.1 kHz stereo, encoded to MP3. */
	static File makeSong(File dir, String name, int seconds) throws Exception {
		short[] pcm = new short[44100 * seconds * 2];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 2) / 44100.0));
		}
		dir.mkdirs();
		File pcmFile = new File(dir, name + ".pcm");
		PcmUtils.writePcm(pcmFile.getPath(), pcm, pcm.length);
		File mp3 = new File(dir, name + ".mp3");
		EncodeRunnable encode = new EncodeRunnable(pcmFile.getPath(), mp3.getPath(), QUIET);
		encode.setAudioParams(44100, 2, 44100 * 16 * 2, 16);
		encode.run();
		pcmFile.delete();
		return mp3;
	}

	static short[] decode(File mp3) throws Exception {
		File pcm = new File(mp3.getPath() + ".pcm");
		new DecodeRunnable(mp3.getPath(), pcm.getPath(), QUIET).run();
		return PcmUtils.readPcm(pcm.getPath());
	}

	private static void tap(View v, float x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	private static void drag(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 5, 0));
	}

	/** The create tab of the home page (the configuration's state 2 puts it there). */
	static CreateFragment openCreateTab() throws Exception {
		AppConfig.getInstance(RuntimeEnvironment.getApplication()).functionConfig.state = 2;
		Activity home = StartHost.launch().get();
		StartHost.settle(500);
		home.findViewById(R.id.tab_2_view).performClick();
		StartHost.settle(500);
		CreateFragment create = (CreateFragment) ((FragmentActivity) home).getSupportFragmentManager()
				.findFragmentByTag("jianji");
		assertTrue(create.isVisible());
		return create;
	}

	@Test
	public void createTabOpensCutAndRecordPages() throws Exception {
		CreateFragment create = openCreateTab();
		Activity home = create.getActivity();
		create.getView().findViewById(R.id.music_cut).performClick();
		assertEquals(LocalMusicEditActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		create.getView().findViewById(R.id.record_change_voice).performClick();
		Intent record = shadowOf(home).getNextStartedActivity();
		assertEquals(RecordRingActivity.class.getName(), record.getComponent().getClassName());
		Activity recordPage = Robolectric.buildActivity(RecordRingActivity.class, record).setup().get();
		assertEquals(home.getString(R.string.record_ring_title),
				((TextView) recordPage.findViewById(R.id.title)).getText().toString());
	}

	/** Empties the ring folder (it outlives a test). */
	static File emptyRingDir() {
		File ringDir = new File(PathManager.getInstance().getRingDir());
		File[] files = ringDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		return ringDir;
	}

	/** The one file a save put into the ring folder. */
	static File savedRing() throws Exception {
		File ringDir = new File(PathManager.getInstance().getRingDir());
		SetringHost.waitFor(() -> ringDir.listFiles() != null && ringDir.listFiles().length == 1);
		return ringDir.listFiles()[0];
	}

	/** A view of the newest popup window. */
	static View popupView(int id) {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View v = wm.getRootView(names[i]).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	static int peak(short[] pcm, int from, int to) {
		int peak = 0;
		for (int i = from; i < to; i++) {
			peak = Math.max(peak, Math.abs(pcm[i]));
		}
		return peak;
	}

	/** The cut page from the create tab, with a song picked from the media library. */
	static LocalMusicEditFragment pickSong(File song) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, song.getPath());
		v.put(MediaStore.Audio.Media.TITLE, "tone");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);

		emptyRingDir();
		CreateFragment create = openCreateTab();
		create.getView().findViewById(R.id.music_cut).performClick();
		Intent editIntent = shadowOf(create.getActivity()).getNextStartedActivity();
		LocalMusicEditActivity edit = Robolectric.buildActivity(LocalMusicEditActivity.class, editIntent).setup().get();
		edit.findViewById(R.id.select_song).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(LocalMusicActivity.class.getName(), pick.intent.getComponent().getClassName());

		LocalMusicActivity list = Robolectric.buildActivity(LocalMusicActivity.class, pick.intent).setup().get();
		ListView songs = (ListView) list.findViewById(R.id.local_audio_list);
		SetringHost.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 1);
		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		SetringHost.waitFor(() -> list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		StartHost.settle(300);
		return (LocalMusicEditFragment) edit.getSupportFragmentManager().getFragments().get(0);
	}

	@Test
	public void pickedSongIsCutBetweenMarkersAndSavedInRingFolder() throws Exception {
		File song = makeSong(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "music"), "tone", 20);
		LocalMusicEditFragment f = pickSong(song);
		View page = f.getView();
		assertEquals("tone", ((TextView) page.findViewById(R.id.song)).getText().toString());
		CheapMP3 picked = (CheapMP3) com.iflytek.ui.MyApplication.getInstance().getSoundFile();
		assertNotNull(picked);

		String selected = ((TextView) page.findViewById(R.id.select_time)).getText().toString();
		drag(page.findViewById(R.id.startmarker), 100);
		drag(page.findViewById(R.id.endmarker), -100);
		String dragged = ((TextView) page.findViewById(R.id.select_time)).getText().toString();
		assertTrue(selected + " -> " + dragged, !selected.equals(dragged));
		tap(page.findViewById(R.id.cut_trim_layout), 1);
		StartHost.settle(200);

		page.findViewById(R.id.save).performClick();
		File saved = savedRing();
		assertTrue(saved.getName(), saved.getName().endsWith(".mp3") && saved.getName().startsWith("tone"));
		CheapSoundFile cut = CheapSoundFile.create(saved.getPath(), null);
		assertTrue(cut.getNumFrames() + " of " + picked.getNumFrames(), cut.getNumFrames() < picked.getNumFrames() * 3 / 4);
		assertTrue(decode(saved).length > 44100);
	}

	@Test
	public void fadeInChangesTheSavedSamples() throws Exception {
		File song = makeSong(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "music"), "tone", 20);
		LocalMusicEditFragment f = pickSong(song);
		StartHost.settle(2500);
		f.getView().findViewById(R.id.fade).performClick();
		popupView(R.id.fade_in_5).performClick();
		StartHost.settle(500);
		f.getView().findViewById(R.id.save).performClick();
		short[] saved = decode(savedRing());
		short[] plain = decode(song);
		// stereo at 44.1 kHz: the first second is faded in, the middle is not
		assertTrue(peak(plain, 0, 8820) > 6000);
		assertTrue("fade start " + peak(saved, 0, 8820), peak(saved, 0, 8820) < 1000);
		assertTrue(peak(saved, 44100 * 2 * 5, 44100 * 2 * 6) > 6000);
	}

	@Test
	public void clipIsSetAsPhoneRing() throws Exception {
		File song = makeSong(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "music"), "tone", 12);
		LocalMusicEditFragment f = pickSong(song);
		f.getView().findViewById(R.id.set).performClick();
		SetringHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.set_ringtone_btn) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.set_ringtone_btn).performClick();
		File saved = savedRing();
		Activity a = f.getActivity();
		SetringHost.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE) != null);
		assertEquals(saved.getPath(), SetringHost.pathOf(a, RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE)));
		assertTrue(CheapSoundFile.create(saved.getPath(), null).getNumFrames() > 0);
	}
}
