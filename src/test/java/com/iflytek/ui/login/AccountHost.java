/*
 * Test helpers shared by account-related tests. server delegates to StartHost.prepare. login asks
 * for a code, logs in with the code read back from AccountHandlers, and copies the account and
 * business info into AppConfigManager's ConfigInfo. call turns HttpRequestSender's callbacks into
 * a blocking call with a latch. bindPlayer routes the application's bindService for PlayerService
 * to a Robolectric-built service. waitFor polls a condition while running the main looper. Tests
 * call server in @BeforeClass and login before launching the app, then use waitFor to wait for
 * replies.
 */
package com.iflytek.ui.login;

import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.StartHost;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginRequest;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.randomcode.RandomCodeRequest;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.AccountHandlers;
import server.RingServer;

import static org.robolectric.Shadows.shadowOf;

/** What the account tests need of the host: the stand-in, a logged-in number, waiting for replies. */
public class AccountHost {

	/** Call from @BeforeClass, before the application is created. */
	public static RingServer server() throws Exception {
		return StartHost.prepare();
	}

	/** Asks the stand-in for a code for the number and logs in with it, as the login dialog does. */
	public static ConfigInfo login(RingServer server, String caller) throws Exception {
		// the saved config the application loads at its start must not replace this login later
		final CountDownLatch loaded = new CountDownLatch(1);
		// The latch falls only when CacheForEverHelper runs this task. If that takes more than 10
		// s, the await just returns and the login goes on anyway.
		CacheForEverHelper.runInBackground(loaded::countDown);
		loaded.await(10, TimeUnit.SECONDS);
		RandomCodeRequest code = new RandomCodeRequest();
		code.setCaller(caller);
		// The code request makes the server hold a code for the caller, which codeFor then reads
		// back as the login password.
		call(code);
		LoginRequest login = new LoginRequest(false);
		login.setAccount("1");
		login.setUid(caller);
		login.setPassword(AccountHandlers.codeFor(server, caller));
		// call returns null on an error or a timeout, in which case the getAccountInfo call below
		// throws NullPointerException.
		LoginResult result = (LoginResult) call(login);
		ConfigInfo config = AppConfigManager.getInstance().getConfigInfo();
		config.setAccountInfo(result.getAccountInfo());
		config.setUserBussnessInfo(result.getUserBussnessInfo());
		return config;
	}

	public static BaseResult call(BaseRequest request) throws InterruptedException {
		// On the error path the latch falls without setting out, so the method returns null. After
		// the 10 s timeout it also returns null.
		final BaseResult[] out = new BaseResult[1];
		final CountDownLatch done = new CountDownLatch(1);
		HttpRequestSender.send(request, new HttpRequestListener() {
			@Override
			public void onHttpRequestCompleted(BaseResult result, int requestTypeId) {
				out[0] = result;
				done.countDown();
			}

			@Override
			public void onHttpRequestError(int errorCode, int requestTypeId, String message) {
				done.countDown();
			}
		}, null, MyApplication.getInstance());
		done.await(10, TimeUnit.SECONDS);
		return out[0];
	}

	/** Binds the player service the application asks for, with every media file 3 s long, and mounts the SD card. */
	public static void bindPlayer() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The service is created by Robolectric. Its onBind(null) binder is registered so that the
		// application's bindService for PlayerService connects to this service.
		PlayerService service = org.robolectric.Robolectric.buildService(PlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				service.onBind(null));
		MyApplication.getInstance().ensurePlayerService();
		// Runs the main looper so the service connection callback posted by ensurePlayerService is
		// delivered before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
		// Every media source reports a 3000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		com.iflytek.StartHost.awaitConfig();
		// The 30 s limit starts only after awaitConfig returns. The condition is checked first, so
		// one that already holds returns without any wait.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round runs the main looper's queued work and sleeps 20 ms, so replies on other
			// threads can post. The final idle runs whatever the event that met the condition
			// posted.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
