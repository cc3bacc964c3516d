/*
 * Helpers for the colour-ring tests. server() gets the RingServer from StartHost.prepare and keeps
 * it for login. login requests an SMS code, reads that code back from the server, logs in, and
 * copies the account and business info into the app's ConfigInfo. waitFor advances the main looper
 * in 50 ms steps while replies arrive on other threads. The dialog and toast helpers are built on
 * it, so each of them fails the test after 30 s.
 */
package com.iflytek.ui.bussness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.iflytek.StartHost;
import com.iflytek.http.protocol.login.LoginRequest;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.randomcode.RandomCodeRequest;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.login.AccountHost;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.AccountHandlers;
import server.RingServer;

/** What the colour-ring tests need of the host: the stand-in, a logged-in number, waiting for replies. */
public class BizHost {

	/**
	 * Null until server() runs, and login reads the sent code through it, so server() must be
	 * called first.
	 */
	private static RingServer server;

	/** The stand-in the app is pointed at (StartHost); call before the application is created. */
	public static synchronized RingServer server() throws IOException {
		server = StartHost.prepare();
		return server;
	}

	/** Logs the number in on the stand-in with the code it sent, as the login dialog does. */
	public static void login(String caller) throws Exception {
		RandomCodeRequest code = new RandomCodeRequest();
		code.setCaller(caller);
		code.setType("login");
		code.setOperation("getsm");
		AccountHost.call(code);
		LoginRequest login = new LoginRequest(false);
		login.setUid(caller);
		login.setPassword(AccountHandlers.codeFor(server, caller));
		LoginResult result = (LoginResult) AccountHost.call(login);
		// The account and business info are written into ConfigInfo only after the config load has
		// completed.
		StartHost.awaitConfig();
		AppConfigManager.getInstance().getConfigInfo().setAccountInfo(result.getAccountInfo());
		AppConfigManager.getInstance().getConfigInfo().setUserBussnessInfo(result.getUserBussnessInfo());
	}

	/** Runs the main looper, its clock going on, until the condition holds (replies arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Every wait first blocks until the config is loaded.
		com.iflytek.StartHost.awaitConfig();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// idleFor also advances the looper's clock, so delayed posts become due and run, not
			// only the already queued ones.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until a shown dialog holds the view and returns that dialog. */
	public static Dialog dialogWith(final int viewId) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
				// Searches from the newest dialog back, so the most recent showing dialog wins
				// when an older one holding the same id is still open.
				for (int i = shown.size() - 1; i >= 0; i--) {
					if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
						found[0] = shown.get(i);
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Clicks a view of the dialog that shows it. */
	public static void click(int viewId) throws Exception {
		// Waits for a showing dialog that holds the view and then clicks it; the test times out if
		// none appears.
		dialogWith(viewId).findViewById(viewId).performClick();
	}

	/** Waits until a toast with the text shows. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for a new dialog to show and returns it. */
	public static Dialog nextDialog(final Dialog previous) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// A dialog counts as new only if it is showing and is not the same object as
				// previous; passing null accepts any showing dialog.
				return d != null && d != previous && d.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}
}
