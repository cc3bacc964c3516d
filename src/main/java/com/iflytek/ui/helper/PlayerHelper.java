/*
 * The static methods read the player service that MyApplication.ensurePlayerService returns and
 * fall back to defaults when there is none. The Context arguments are never used. The singleton
 * from getInstance carries no state and only exposes the instance methods.
 */
package com.iflytek.ui.helper;

import android.content.Context;

import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.MyApplication;

/**
 * Reaches the app's PlayerService (bound by the application; binds it again when lost) and reads
 * what it plays.
 */
public class PlayerHelper {

	private static PlayerHelper sInstance;

	public static synchronized PlayerHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PlayerHelper();
		}
		return sInstance;
	}

	/** The player service, or null while it is not bound. */
	public static PlayerService getPlayerService(Context context) {
		MyApplication app = MyApplication.getInstance();
		// Null when the application object does not exist yet.
		return app == null ? null : app.ensurePlayerService();
	}

	/** True when nothing plays, so a tap on the opened row plays its ring again. */
	public static boolean shouldPlayOnReopen() {
		PlayerService service = getPlayerService(null);
		if (service == null) {
			return true;
		}
		PlayState state = service.getPlayState();
		// PREPARE and OPENING count as playing, so a tap while a ring is still loading does not
		// start it again.
		return state != PlayState.PLAYING && state != PlayState.PREPARE && state != PlayState.OPENING;
	}

	/** Position in ms of what plays. */
	public int getPlayProgress() {
		PlayerService service = getPlayerService(null);
		// Gives 0 when no service is bound, which looks the same as a track at its start.
		return service == null ? 0 : service.getCurrentPosition();
	}

	/** Length in ms of what plays. */
	public int getDuration() {
		PlayerService service = getPlayerService(null);
		return service == null ? 0 : service.getDuration();
	}
}
