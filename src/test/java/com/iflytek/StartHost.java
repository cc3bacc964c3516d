/*
 * Helpers that start the app under Robolectric as a device would. prepare runs before the
 * application exists and points it at a local RingServer. launch registers the content providers,
 * binds the player service and builds the launcher activity. runServices and settle then drive
 * started services and the main looper, and texts and writePng read the result.
 */
package com.iflytek;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import server.RingServer;

/**
 * What starting the app under Robolectric needs: the backend stand-in on a free port with the app
 * pointed at it, Fresco's native loader in its test mode (no .so is loaded on a JVM, so the image
 * pipeline starts on any CPU), the launcher activity of the manifest, and a way to see the screen.
 */
public class StartHost {

	/**
	 * One server per JVM, shared by test classes, since prepare starts it only when none exists.
	 */
	private static RingServer sServer;

	/** Call from @BeforeClass: it runs before Robolectric creates the application. */
	public static synchronized RingServer prepare() throws IOException {
		SoLoader.setInTestMode();
		if (sServer == null) {
			// Port 0 asks the system for any free port.
			sServer = new RingServer(0).start();
		}
		// Set on every call, even when the server already runs, so every test class in the JVM
		// finds its address in the property.
		System.setProperty("ring.server", sServer.baseUrl());
		return sServer;
	}

	/**
	 * Robolectric connects no bound service by itself: the player service the application binds is
	 * created and handed to the application's connection here, as the phone does.
	 */
	public static void bindPlayerService() {
		Context app = RuntimeEnvironment.getApplication();
		// A real PlayerService is created, and its binder is registered for the PlayerService
		// component, so a bindService from the application connects to it.
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, PlayerService.class), service.onBind(null));
		MyApplication.getInstance().ensurePlayerService();
		// Idling delivers the queued connection callback before launch goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ServiceController<KuRingManagerService> sService;

	/**
	 * Robolectric runs no started service by itself: the intents the app sent to
	 * KuRingManagerService so far are handed to one running instance of it, as the phone does.
	 */
	public static KuRingManagerService runServices() {
		Application app = RuntimeEnvironment.getApplication();
		// A new instance is built when none exists or when Robolectric has made a new application
		// for another test, so a service tied to an earlier application is never reused.
		if (sService == null || sService.get().getApplication() != app) {
			sService = Robolectric.buildService(KuRingManagerService.class).create();
		}
		Intent intent;
		// Drains every started-service intent recorded so far; intents for other services are
		// consumed and dropped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (KuRingManagerService.class.getName().equals(intent.getComponent().getClassName())) {
				// onStartCommand is called directly with startId 1 each time, on the one instance
				// whose onCreate ran when it was built.
				sService.get().onStartCommand(intent, 0, 1);
			}
		}
		return sService.get();
	}

	/**
	 * Waits until the saved config the application loads in the background at its start is the
	 * current one, so a test's change to the config is not replaced by it; the same holds for each
	 * cache read a page has queued so far, so it can't land after the page's network reply.
	 */
	public static void awaitConfig() throws InterruptedException {
		// The runnable is queued behind the background tasks already pending. The wait returns
		// after at most 10 seconds, whether or not the latch was counted down.
		final java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
		com.iflytek.cache.CacheForEverHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				loaded.countDown();
			}
		});
		loaded.await(10, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** Creates, starts and resumes the launcher activity the manifest names. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		// with native graphics, the runtime's JNI setup looks up java.nio classes from the thread
		// that uses it first; a pixel copy here makes that the main thread, where they are found
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		// the phone's media and contacts providers (Robolectric has none that keeps rows)
		Robolectric.setupContentProvider(standin.MediaStandInProvider.class, standin.MediaStandInProvider.AUTHORITY);
		Robolectric.setupContentProvider(standin.ContactsStandInProvider.class, standin.ContactsStandInProvider.AUTHORITY);
		// Bound before the activity is built, so the connection exists before any activity is
		// created.
		bindPlayerService();
		Context app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's MAIN/LAUNCHER entry; it is null when there is none,
		// and getComponent then throws.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so the activity returned is on
		// screen.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * Runs the main looper while the app's background work (requests, loading) finishes; the app's
	 * clock goes on with the time waited, so delayed work (a page's first load) runs too.
	 */
	public static void settle(long millis) throws InterruptedException {
		// Each round advances the looper clock by 50 ms and sleeps 50 ms of real time, so
		// settle(3000) runs about 60 rounds and moves app time about 3 seconds.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			// The real sleep gives background threads time to post their results.
			Thread.sleep(50);
		}
		// A final idle runs whatever the last round posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the text views shown on the screen, in view-tree order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Texts that trim to empty are left out; the rest are stored trimmed.
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		// Parent before children, so the texts come in pre-order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the view into a PNG file. */
	public static void writePng(View view, File file) throws IOException {
		// A view never laid out has size 0. It is then measured and laid out at the full display
		// size, 720×1280 for StartApp's screen, so createBitmap gets a non-zero size.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			int w = view.getResources().getDisplayMetrics().widthPixels;
			int h = view.getResources().getDisplayMetrics().heightPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Parent folders are created, so target need not exist.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
