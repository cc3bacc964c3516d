/*
 * Runs the ring-making flow end to end under Robolectric after StartHost prepares the app. The
 * flow opens the create tab, picks a generated MP3 through the media library and the local music
 * list, moves the cut markers, saves into the ring folder and sets the result as the phone
 * ringtone; it then adds a fade, previews a reverb and removes the page. Static helpers make and
 * decode test songs, send touch events, find popup views and new ring files. waitFor pumps the
 * main looper while background work finishes. Checks compare MP3 frame counts and decoded PCM
 * peaks rather than exact bytes.
 */
package com.iflytek.ui.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.ViewGroup;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.PcmPlayableItem;
import android.view.WindowManagerGlobal;
import android.media.RingtoneManager;
import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.iflytek.StartHost;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.control.dialog.AppPromoDialog;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.essentialring.R;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.ui.create.equalizer.EqualizerAdapter;
import com.iflytek.ui.create.runnable.BaseRunnable;
import com.iflytek.ui.create.runnable.DecodeRunnable;
import com.iflytek.ui.create.runnable.EncodeRunnable;
import com.iflytek.ui.create.runnable.PcmUtils;
import com.iflytek.ui.create.soundfile.CheapMP3;
import com.iflytek.ui.create.soundfile.CheapSoundFile;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.setring.SetringHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** Create hub, pick a song, cut, fade, save, set, from the start. */
@RunWith(RobolectricTestRunner.class)
public class DiyCutJobsTest {

	@BeforeClass
	public static void prepare() throws Exception {
		StartHost.prepare();
	}

	/**
	 * QUIET ignores progress and results but turns any encode or decode error into an
	 * AssertionError, so a failing codec step fails the test instead of leaving a bad file behind.
	 */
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
		// Two interleaved samples per frame for stereo; for example 20 seconds gives 44100 * 20 *
		// 2 = 1,764,000 shorts.
		short[] pcm = new short[44100 * seconds * 2];
		for (int i = 0; i < pcm.length; i++) {
			// i / 2 is the frame index, so the left and right samples of a frame get the same
			// value; an amplitude of 8000 leaves unfaded audio above the 6000 that later peak
			// checks ask for.
			pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 2) / 44100.0));
		}
		dir.mkdirs();
		File pcmFile = new File(dir, name + ".pcm");
		PcmUtils.writePcm(pcmFile.getPath(), pcm, pcm.length);
		File mp3 = new File(dir, name + ".mp3");
		EncodeRunnable encode = new EncodeRunnable(pcmFile.getPath(), mp3.getPath(), QUIET);
		encode.setAudioParams(44100, 2, 44100 * 16 * 2, 16);
		// run() is called directly, so the encode completes on the test thread before the PCM file
		// is deleted.
		encode.run();
		pcmFile.delete();
		return mp3;
	}

	static short[] decode(File mp3) throws Exception {
		// The decoded PCM is written next to the MP3 with a .pcm suffix and then read back whole.
		File pcm = new File(mp3.getPath() + ".pcm");
		new DecodeRunnable(mp3.getPath(), pcm.getPath(), QUIET).run();
		return PcmUtils.readPcm(pcm.getPath());
	}

	private static void tap(View v, float x) {
		long t = SystemClock.uptimeMillis();
		// Both events sit at y 5, so only x decides which part of the view is hit; the up comes 50
		// ms after the down.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	private static void drag(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// The drag always starts at x 10 and moves by dx, so a negative dx drags left.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 5, 0));
	}

	/** The create tab of the home page (the configuration's state 2 puts it there). */
	static CreateFragment openCreateTab() throws Exception {
		// Set before launch so that the home page built afterwards uses it.
		AppConfig.getInstance(RuntimeEnvironment.getApplication()).functionConfig.state = 2;
		Activity home = StartHost.launch().get();
		StartHost.runServices();
		// Waits for the edit import and the cached revbs that start-up services fetch; the
		// promotion popup and effect-list checks later depend on them.
		waitFor(() -> AppImport.getCurAppImportNoDefault(AppImport.IMPORT_TYPE_EDIT) != null
				&& CacheForEverHelper.getCachedRevbs() != null);
		home.findViewById(R.id.tab_2_view).performClick();
		StartHost.settle(500);
		// A missing "jianji" fragment gives null here and fails at the isVisible check.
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
		// getNextStartedActivity removes the intent it returns, so the next call yields the record
		// page's intent.
		assertEquals(LocalMusicEditActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		create.getView().findViewById(R.id.record_change_voice).performClick();
		Intent record = shadowOf(home).getNextStartedActivity();
		assertEquals(RecordRingActivity.class.getName(), record.getComponent().getClassName());
		// The record intent is used to build the real page, which must open with its own title.
		Activity recordPage = Robolectric.buildActivity(RecordRingActivity.class, record).setup().get();
		assertEquals(home.getString(R.string.record_ring_title),
				((TextView) recordPage.findViewById(R.id.title)).getText().toString());

		// the endorsement button shows the edit promotion the app fetched at its start, in its popup
		create.getView().findViewById(R.id.start_endorsment).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppPromoDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("明星代言", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		// a closed popup leaves the app's image cache
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_cancel).performClick();
		// The cancelled dialog must no longer be among the ImageCache listeners, which are read by
		// reflection.
		assertFalse(imageCacheListeners().contains(ShadowDialog.getLatestDialog()));
	}

	static Set<File> ringFiles() {
		File[] files = new File(PathManager.getInstance().getRingDir()).listFiles();
		// listFiles returns null when the folder does not exist yet; that case becomes an empty
		// set.
		return new HashSet<File>(files == null ? new ArrayList<File>() : Arrays.asList(files));
	}

	/** The file a save put into the ring folder, once it is complete. */
	static File newRing(Set<File> before) throws Exception {
		// Waits for a file that was not there before; the next step takes whichever new file the
		// set yields first.
		waitFor(() -> ringFiles().size() > before.size());
		Set<File> now = ringFiles();
		now.removeAll(before);
		File file = now.iterator().next();
		// A file can show up before it is fully written, so this waits until CheapSoundFile can
		// parse it.
		waitFor(() -> CheapSoundFile.create(file.getPath(), null) != null);
		return file;
	}

	/** A view of the newest popup window. */
	static View popupView(int id) {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		// Walks the window roots from last to first, so the newest popup holding the id wins; it
		// returns null when no window has it.
		for (int i = names.length - 1; i >= 0; i--) {
			View v = wm.getRootView(names[i]).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds; the machine may be slow, so it waits long. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up with an AssertionError after 90 seconds; the 20 ms sleep lets background
		// threads advance between looper idles.
		long end = System.currentTimeMillis() + 90000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle runs what the main thread was sent by the work that made the condition
		// true.
		ShadowLooper.idleMainLooper();
	}

	/** The seconds of a "已选 mm:ss" label. */
	static int seconds(TextView label) {
		// substring(3) drops the three-character prefix; for example "已选 01:05" splits into "01"
		// and "05" and gives 65.
		String[] t = label.getText().toString().substring(3).split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	static int peak(short[] pcm, int from, int to) {
		int peak = 0;
		// The end index is exclusive, and an empty range gives 0.
		for (int i = from; i < to; i++) {
			peak = Math.max(peak, Math.abs(pcm[i]));
		}
		return peak;
	}

	/** The cut page from the create tab, with a song picked from the media library. */
	static LocalMusicEditFragment pickSong(File song) throws Exception {

		CreateFragment create = openCreateTab();
		File bell = new File(song.getParentFile(), "bell.mp3");
		// The copy gives the library two songs: the list shows 2, "zz" matches neither, and "to"
		// leaves only tone.
		Files.copy(song.toPath(), bell.toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (File f : new File[] { song, bell }) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Media.DATA, f.getPath());
			v.put(MediaStore.Audio.Media.TITLE, f.getName().replace(".mp3", ""));
			// Songs are inserted through the content resolver, which is where the local music list
			// reads them from.
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		}
		create.getView().findViewById(R.id.music_cut).performClick();
		Intent editIntent = shadowOf(create.getActivity()).getNextStartedActivity();
		LocalMusicEditActivity edit = Robolectric.buildActivity(LocalMusicEditActivity.class, editIntent).setup().get();
		edit.findViewById(R.id.select_song).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(LocalMusicActivity.class.getName(), pick.intent.getComponent().getClassName());

		LocalMusicActivity list = Robolectric.buildActivity(LocalMusicActivity.class, pick.intent).setup().get();
		ListView songs = (ListView) list.findViewById(R.id.local_audio_list);
		waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 2);
		EditText search = (EditText) list.findViewById(R.id.edit);
		search.setText("zz");
		waitFor(() -> list.findViewById(R.id.search_result_empty_tv).getVisibility() == View.VISIBLE);
		search.setText("to");
		waitFor(() -> songs.getVisibility() == View.VISIBLE && songs.getAdapter().getCount() == 1);
		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		waitFor(() -> list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Hands the list's result intent back to the cut page, as the system would after the pick.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		StartHost.settle(300);
		// Takes the cut fragment to be the first fragment of the edit page.
		return (LocalMusicEditFragment) edit.getSupportFragmentManager().getFragments().get(0);
	}

	/**
	 * Pick, cut between the markers and a trim step, save a shorter MP3 into the ring folder, set
	 * the unchanged clip as the phone ring; a fade-in changes the next save.
	 */
	@Test
	public void pickedSongIsCutSavedSetAndFaded() throws Exception {
		// A 20-second tone in the app's external files music folder.
		File song = makeSong(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "music"), "tone", 20);
		LocalMusicEditFragment f = pickSong(song);
		View page = f.getView();
		assertEquals("tone", ((TextView) page.findViewById(R.id.song)).getText().toString());
		CheapMP3 picked = (CheapMP3) MyApplication.getInstance().getSoundFile();
		// The sound file the app loaded has the same frame count as a direct parse of the song.
		assertEquals(picked.getNumFrames(), CheapSoundFile.create(song.getPath(), null).getNumFrames());

		TextView selected = (TextView) page.findViewById(R.id.select_time);
		assertEquals("已选 00:20", selected.getText().toString());
		// width / 8 is an eighth of the waveform. Moving both markers inward by an eighth each
		// removes a quarter of 20 s, about 5 s, so the label should read 14 or 15 seconds.
		int quarter = page.findViewById(R.id.waveform).getWidth() / 8;
		drag(page.findViewById(R.id.startmarker), quarter);
		drag(page.findViewById(R.id.endmarker), -quarter);
		int dragged = seconds(selected);
		assertTrue(selected.getText().toString(), dragged >= 14 && dragged <= 15);
		// the trim bar belongs to the end marker now: its left arrow takes off 500 ms
		tap(page.findViewById(R.id.cut_trim_layout), 1);
		int trimmed = seconds(selected);
		// The label may stay the same when rounding to whole seconds absorbs the 500 ms.
		assertTrue(selected.getText().toString(), trimmed == dragged || trimmed == dragged - 1);
		StartHost.settle(2500);

		Set<File> before = ringFiles();
		page.findViewById(R.id.save).performClick();
		File saved = newRing(before);
		assertTrue(saved.getName(), saved.getName().endsWith(".mp3") && saved.getName().startsWith("tone"));
		int frames = CheapSoundFile.create(saved.getPath(), null).getNumFrames();
		// Each MP3 frame holds 1152 samples; for example 620 frames * 1152 / 44100 ≈ 16.2 s, and
		// the duration must be within 1 s of the label.
		assertEquals(trimmed, frames * 1152 / 44100.0, 1.0);
		short[] plain = decode(saved);
		// The saved file must hold more than 13 seconds of stereo samples, and its first 8820
		// shorts must be at full level because no fade is applied yet.
		assertTrue(plain.length > 44100 * 2 * 13 && peak(plain, 0, 8820) > 6000);

		page.findViewById(R.id.set).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.set_ringtone_btn) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.set_ringtone_btn).performClick();
		Activity a = f.getActivity();
		waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE) != null);
		// SetringHost.pathOf maps the default ringtone URI to its file; the same folder and frame
		// count show that the saved clip was set unchanged.
		File ring = new File(SetringHost.pathOf(a, RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE)));
		assertEquals(saved.getParentFile(), ring.getParentFile());
		assertEquals(frames, CheapSoundFile.create(ring.getPath(), null).getNumFrames());
		// the next setting's dialog sends through the same request threads
		int dispatchers = volleyDispatchers();
		Dialog first = ShadowDialog.getLatestDialog();
		page.findViewById(R.id.set).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != first
				&& ShadowDialog.getLatestDialog().findViewById(R.id.close_btn) != null);
		assertEquals(dispatchers, volleyDispatchers());
		ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();

		page.findViewById(R.id.fade).performClick();
		// The fade choice lives in a popup window, so popupView finds it among the window roots.
		popupView(R.id.fade_in_5).performClick();
		StartHost.settle(500);
		before = ringFiles();
		page.findViewById(R.id.save).performClick();
		short[] faded = decode(newRing(before));
		// stereo at 44.1 kHz: the first 100 ms is faded in, the middle keeps its level
		assertTrue("fade start " + peak(faded, 0, 8820), peak(faded, 0, 8820) < 1000);
		assertTrue(peak(faded, 44100 * 2 * 6, 44100 * 2 * 7) > 6000);

		// a reverb from the effect list (the stand-in's two, fetched at the start) previews the decoded song through the PCM player
		page.findViewById(R.id.audio).performClick();
		// The list's first child holds the effect rows, and two are expected.
		ViewGroup effects = (ViewGroup) ((ViewGroup) popupView(R.id.audio_listview)).getChildAt(0);
		assertEquals(2, effects.getChildCount());
		effects.getChildAt(1).performClick();
		PlayerService player = MyApplication.getInstance().ensurePlayerService();
		// Clicking the second effect must start playing a PCM item, not the MP3.
		waitFor(() -> player.getCurrentItem() instanceof PcmPlayableItem && player.getPlayState() == PlayState.PLAYING);

		// the effect list leaves the app's image cache with its page
		f.getFragmentManager().beginTransaction().remove(f).commitNow();
		for (Object l : imageCacheListeners()) {
			assertFalse(l instanceof EqualizerAdapter);
		}
	}

	private static List<?> imageCacheListeners() throws Exception {
		// mListeners is private, so reflection reads it from the app's image cache.
		Field listeners = ImageCache.class.getDeclaredField("mListeners");
		listeners.setAccessible(true);
		return (List<?>) listeners.get(MyApplication.getInstance().getImageCache());
	}

	private static int volleyDispatchers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Counts every live thread in the JVM that is a Volley NetworkDispatcher.
			n += t instanceof NetworkDispatcher && t.isAlive() ? 1 : 0;
		}
		return n;
	}
}
