/*
 * Launches the home activity through StartHost and checks its shell. Covered are the header texts
 * and the four tab fragments, only the selected one visible, plus the keyword sync into
 * CacheForEverHelper. Tab taps swap fragment, subtitle, search bar and label colour, and
 * recreation must not duplicate fragments. Leaving the edit tab with an unsaved song first asks
 * for confirmation, and the double-back exit stops the heartbeat and kills the process.
 * StartHost.prepare runs once for the class, and each test launches its own activity and lets
 * queued work run with StartHost.settle.
 */
package com.iflytek.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.StartHost;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;
import com.iflytek.ui.create.soundfile.CheapMP3;
import com.iflytek.ui.create.soundfile.CheapSoundFile;
import com.iflytek.utility.AudioInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, tab switching, exit: through the launcher activity with the stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class StartShellTest {

	@BeforeClass
	public static void prepare() throws Exception {
		StartHost.prepare();
	}

	/** The tab fragments, by the keys of res/xml/tab_config. */
	private static List<Fragment> tabs(Activity a) {
		// Looks each fragment up by tag in the order jingxuan, jianji, faxian, wode, so index 0 is
		// tab 1 and index 3 is tab 4. A missing tag adds null, which the first test rules out with
		// contains(null).
		List<Fragment> tabs = new ArrayList<Fragment>();
		for (String key : new String[] { "jingxuan", "jianji", "faxian", "wode" }) {
			tabs.add(((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(key));
		}
		return tabs;
	}

	@Test
	public void startShowsHeaderTabsAndSyncsKeywords() throws Exception {
		Activity a = StartHost.launch().get();
		// The keyword sync is asynchronous, so the test settles in 200 ms steps for up to 30 s; if
		// the keywords never arrive, the later assertNotNull fails.
		long end = System.currentTimeMillis() + 30000;
		while (CacheForEverHelper.loadKeywordsResult() == null && System.currentTimeMillis() < end) {
			StartHost.settle(200);
		}
		List<String> texts = StartHost.texts(a.getWindow().getDecorView());
		assertTrue(texts.containsAll(java.util.Arrays.asList("精选", "剪辑", "发现", "我的", "搜索")));
		assertFalse(tabs(a).contains(null));
		assertFalse(tabs(a).get(0).isHidden());
		assertTrue(tabs(a).get(1).isHidden() && tabs(a).get(2).isHidden() && tabs(a).get(3).isHidden());
		QueryKeywordsResult keywords = CacheForEverHelper.loadKeywordsResult();
		assertNotNull(keywords);
		assertFalse(keywords.isEmpty());
	}

	@Test
	public void tabTapSwitchesFragmentTitleAndIcon() throws Exception {
		Activity a = StartHost.launch().get();
		StartHost.settle(500);
		// tab_3_view corresponds to fragment index 2, tagged faxian.
		a.findViewById(R.id.tab_3_view).performClick();
		StartHost.settle(500);
		assertTrue(tabs(a).get(0).isHidden());
		assertFalse(tabs(a).get(2).isHidden());
		TextView subtitle = (TextView) a.findViewById(R.id.mp_title2);
		assertEquals("发现", subtitle.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.search1_layout).getVisibility());
		// Only the selected tab's label takes the select colour, so tab 1's label must now differ
		// from it.
		int selected = a.getResources().getColor(R.color.bottom_tab_textcolor_select);
		assertEquals(selected, ((TextView) a.findViewById(R.id.tab_3_tx)).getCurrentTextColor());
		assertFalse(selected == ((TextView) a.findViewById(R.id.tab_1_tx)).getCurrentTextColor());
	}

	@Test
	public void recreatedHomeHoldsEachTabOnce() throws Exception {
		// Recreation restores the fragments. Exactly four children in the container means each tab
		// is attached once and not added again on top of the restored ones.
		Activity a = StartHost.launch().recreate().get();
		assertEquals(4, ((android.view.ViewGroup) a.findViewById(R.id.fragment_container)).getChildCount());
	}

	@Test
	public void leavingEditTabWithUnsavedSongAsksFirst() throws Exception {
		Activity a = StartHost.launch().get();
		StartHost.settle(500);
		a.findViewById(R.id.tab_2_view).performClick();
		StartHost.settle(500);
		// Copies an mp3 resource into the cache dir and loads it as the app's sound file. The song
		// is then handed to the edit tab as a result for request 100 under "audioinfo", leaving
		// the tab with an unsaved song.
		File mp3 = new File(a.getCacheDir(), "song.mp3");
		copy(getClass().getClassLoader().getResourceAsStream("server/files/browse_ring1.mp3"), mp3);
		MyApplication.getInstance().setSoundFile((CheapMP3) CheapSoundFile.create(mp3.getPath(), null));
		AudioInfo song = new AudioInfo();
		song.mName = "song";
		song.mPath = mp3.getPath();
		tabs(a).get(1).onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("audioinfo", song));
		StartHost.settle(500);

		a.findViewById(R.id.tab_3_view).performClick();
		// The tap shows an AskDialog2 and leaves the edit tab visible until the dialog is
		// confirmed.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof AskDialog2 && ask.isShowing());
		assertFalse(tabs(a).get(1).isHidden());
		ask.findViewById(R.id.dlg_ok).performClick();
		StartHost.settle(500);
		assertTrue(tabs(a).get(1).isHidden());
		assertFalse(tabs(a).get(2).isHidden());
	}

	/**
	 * Copies through a 4 KB buffer until read stops returning bytes, then closes both streams.
	 */
	private static void copy(InputStream in, File to) throws IOException {
		FileOutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		ActivityController<? extends Activity> c = StartHost.launch();
		Activity a = c.get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the press-back-exit toast.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(a.getString(R.string.press_back_exit), ShadowToast.getTextOfLatestToast());
		// Advancing the looper by 4 s lets the 3 s window lapse, so the next press opens a new
		// window instead of exiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(a.isFinishing());
		// A second press inside the window finishes the activity and starts the service with the
		// stop_heartbeat action.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
		boolean heartbeatStopped = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			heartbeatStopped |= "com.iflytek.ui.kuring.stop_heartbeat".equals(i.getAction());
		}
		assertTrue(heartbeatStopped);
		// Destroying the finished activity is what leads to the process kill that ShadowProcess
		// records.
		c.destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
