/*
 * Plays one item at a time and reports each step as an app-local broadcast. play first stops
 * whatever is active. It then either hands a PcmPlayableItem to its own AudioTrack playback, or
 * builds a new MediaPlayer for a PlayableItemBase and moves the state through OPENING, PREPARE and
 * PLAYING. Every player callback and posted result checks that its player or item is still the
 * current one, so news from a replaced item is dropped. mState, mMediaPlayer, mCurrentItem and
 * mSaveThread are shared by these paths; stop resets them, and completion or error return the
 * state to UNINIT without a state-change broadcast.
 */
package com.iflytek.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.player.item.FilePlayableItem;
import com.iflytek.player.item.PcmPlayableItem;
import com.iflytek.utility.PhoneNoDisturb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's audio player, a service the application starts and binds for the whole run. It plays
 * one item at a time: files and network streams through MediaPlayer, PCM clips through their own
 * AudioTrack. Every change is told to the app's screens as a local broadcast (com.iflytek.ringdiy.*);
 * a stream with a save path is also written to that file, and streamdata_end tells when the file
 * is complete.
 */
public class PlayerService extends Service {

	public static final String ACTION_REQUEST_URL_START = "com.iflytek.ringdiy.requesturl.start";
	public static final String ACTION_REQUEST_URL_END = "com.iflytek.ringdiy.requesturl.end";
	public static final String ACTION_PLAY_STATE_CHANGED = "com.iflytek.ringdiy.playstatechanged";
	public static final String ACTION_PLAYBACK_COMPLETE = "com.iflytek.ringdiy.playbackcomplete";
	public static final String ACTION_PLAYBACK_PREPARE = "com.iflytek.ringdiy.playbackprepare";
	public static final String ACTION_PLAYBACK_ERROR = "com.iflytek.ringdiy.playbackerror";
	public static final String ACTION_BUFFERING = "com.iflytek.ringdiy.buffering";
	public static final String ACTION_STREAM_DATA_END = "com.iflytek.ringdiy.streamdata_end";
	public static final String EXTRA_ERROR_DESC = "playerrordesc";

	/**
	 * Handed out by onBind, so a bound client in the same process can call the service's methods
	 * directly.
	 */
	public class PlayerBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	private final IBinder mBinder = new PlayerBinder();
	private PhoneNoDisturb mNoDisturb;
	/**
	 * Bound to the main looper; PCM results and the save thread's end notice are posted here so
	 * they run on the main thread rather than on the worker that produced them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mMediaPlayer;
	private PlayableItem mCurrentItem;
	private PlayState mState = PlayState.UNINIT;
	private Thread mSaveThread;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			handleAction(intent.getAction());
		}
		// START_NOT_STICKY: after the system kills the service, it is not recreated unless new
		// start intents are pending.
		return START_NOT_STICKY;
	}

	/** Runs a player command named by an action string. */
	public void handleAction(String action) {
	}

	public void setNoDisturb(PhoneNoDisturb noDisturb) {
		mNoDisturb = noDisturb;
	}

	/** Stops playing and frees the player. */
	public void releasePlayer() {
		stop();
	}

	@Override
	public void onDestroy() {
		// Stops playback and any stream save before the service goes away.
		releasePlayer();
		super.onDestroy();
	}

	public PlayState getPlayState() {
		return mState;
	}

	public PlayableItem getCurrentItem() {
		return mCurrentItem;
	}

	/** Stops what plays and starts the item. */
	public void play(PlayableItem item) {
		// stop comes first, so the previous MediaPlayer, save thread or PCM track is released and
		// the old item's pending callbacks fail their current-item checks.
		stop();
		// Set before either branch, because the listeners below compare against it.
		mCurrentItem = item;
		if (item instanceof PcmPlayableItem) {
			playPcm((PcmPlayableItem) item);
			return;
		}
		// Any item that is not PCM must be a PlayableItemBase; any other subclass throws
		// ClassCastException here.
		String source = ((PlayableItemBase) item).getDataSource();
		setState(PlayState.OPENING);
		if (item.isRemote()) {
			// Both broadcasts go out back to back; no lookup happens between them, because the
			// source is already known.
			send(ACTION_REQUEST_URL_START);
			send(ACTION_REQUEST_URL_END);
		}
		final MediaPlayer player = new MediaPlayer();
		mMediaPlayer = player;
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(source);
		} catch (Exception e) {
			// A bad source ends here: the player is released and an error broadcast is sent, with
			// no PREPARE step. If the message is null, String.valueOf turns it into the text
			// "null".
			onError(String.valueOf(e.getMessage()));
			return;
		}
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A callback from a released or replaced player is ignored; freePlayer clears
				// mMediaPlayer before release, so this check fails for it.
				if (mp != mMediaPlayer) {
					return;
				}
				// A start time of 0 or less plays from the beginning.
				if (mCurrentItem.getStartTime() > 0) {
					mp.seekTo(mCurrentItem.getStartTime());
				}
				mp.start();
				setState(PlayState.PLAYING);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp != mMediaPlayer) {
					return;
				}
				// Completion ends with UNINIT and PLAYBACK_COMPLETE only; no PLAY_STATE_CHANGED is
				// sent.
				freePlayer();
				mState = PlayState.UNINIT;
				send(ACTION_PLAYBACK_COMPLETE);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp == mMediaPlayer) {
					PlayerService.this.onError("error " + what + "/" + extra);
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// The percentage of the stream buffered so far, sent as the "percent" extra.
				Intent intent = new Intent(ACTION_BUFFERING);
				intent.putExtra("percent", percent);
				LocalBroadcastManager.getInstance(PlayerService.this).sendBroadcast(intent);
			}
		});
		setState(PlayState.PREPARE);
		send(ACTION_PLAYBACK_PREPARE);
		// Only a network file with a save path gets a copy; the copy starts before prepareAsync,
		// so the copy and the player read the stream in parallel.
		if (item instanceof FilePlayableItem && ((FilePlayableItem) item).getSavePath() != null) {
			saveStream((FilePlayableItem) item);
		}
		// Preparation runs asynchronously; onPrepared above starts playback when it finishes.
		player.prepareAsync();
	}

	private void playPcm(final PcmPlayableItem item) {
		setState(PlayState.PLAYING);
		item.play(new PcmPlayableItem.OnPlayListener() {
			@Override
			public void onPlayComplete(PcmPlayableItem pcm) {
				// Both outcomes arrive on the PCM playback thread; post moves them to the main
				// thread.
				post(pcm, null);
			}

			@Override
			public void onPlayError(PcmPlayableItem pcm, int errorCode) {
				post(pcm, "error " + errorCode);
			}

			private void post(final PcmPlayableItem pcm, final String error) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The result of an item that has since been replaced, or that a new play
						// has superseded, is dropped.
						if (pcm != mCurrentItem) {
							return;
						}
						if (error == null) {
							// Ends the same way as MediaPlayer completion: UNINIT and
							// PLAYBACK_COMPLETE, with no state-change broadcast.
							mState = PlayState.UNINIT;
							send(ACTION_PLAYBACK_COMPLETE);
						} else {
							onError(error);
						}
					}
				});
			}
		});
	}

	/** Writes the stream to the item's save path, beside the player's own reading of it. */
	private void saveStream(final FilePlayableItem item) {
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(item.getSavePath());
				try {
					// Opens a second connection of its own, separate from the one MediaPlayer
					// opens for playback.
					HttpURLConnection conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
					InputStream in = conn.getInputStream();
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					// Copies in 8 KB chunks until the end of the stream; an interrupt from stop is
					// noticed only between reads.
					while ((n = in.read(buf)) > 0 && !Thread.currentThread().isInterrupted()) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					// Any failure removes the partial file and sends nothing.
					file.delete();
					return;
				}
				// An interrupted copy is incomplete, so the file is deleted rather than announced.
				if (Thread.currentThread().isInterrupted()) {
					file.delete();
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// STREAM_DATA_END is sent only if the saved item is still the current one.
						if (item == mCurrentItem) {
							send(ACTION_STREAM_DATA_END);
						}
					}
				});
			}
		}, "PlayerService-save");
		mSaveThread = thread;
		thread.start();
	}

	private void onError(String desc) {
		// Frees the player and returns to UNINIT directly; screens learn of the failure only from
		// PLAYBACK_ERROR and its EXTRA_ERROR_DESC text.
		freePlayer();
		mState = PlayState.UNINIT;
		Intent intent = new Intent(ACTION_PLAYBACK_ERROR);
		intent.putExtra(EXTRA_ERROR_DESC, desc);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public void pause() {
		// Pausing works only from PLAYING; during OPENING or PREPARE it does nothing.
		if (mState != PlayState.PLAYING) {
			return;
		}
		if (mCurrentItem instanceof PcmPlayableItem) {
			((PcmPlayableItem) mCurrentItem).pause();
		} else if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
		setState(PlayState.PAUSED);
	}

	/** Stops what plays; the item stays the current one. */
	public void stop() {
		// Read before the reset, so stopping an idle service sends no broadcast.
		boolean wasActive = mState != PlayState.UNINIT;
		if (mSaveThread != null) {
			// The interrupt makes the save thread delete its partial file.
			mSaveThread.interrupt();
			mSaveThread = null;
		}
		freePlayer();
		if (mCurrentItem instanceof PcmPlayableItem) {
			((PcmPlayableItem) mCurrentItem).stop();
		}
		mState = PlayState.UNINIT;
		if (wasActive) {
			send(ACTION_PLAY_STATE_CHANGED);
		}
	}

	/**
	 * mMediaPlayer is cleared before release, so callbacks that still arrive from the released
	 * player fail their identity checks.
	 */
	private void freePlayer() {
		if (mMediaPlayer != null) {
			MediaPlayer player = mMediaPlayer;
			mMediaPlayer = null;
			player.release();
		}
	}

	/** Tells the screens the state again, so a page that just opened shows it. */
	public void refresh() {
		send(ACTION_PLAY_STATE_CHANGED);
	}

	/** Position in ms of what plays, 0 when nothing plays. */
	public int getCurrentPosition() {
		// An active PCM item reports its own position; a MediaPlayer is asked only once it is
		// PLAYING or PAUSED, never while opening or preparing.
		if (mCurrentItem instanceof PcmPlayableItem && mState != PlayState.UNINIT) {
			return ((PcmPlayableItem) mCurrentItem).getPosition();
		}
		if (mMediaPlayer != null && (mState == PlayState.PLAYING || mState == PlayState.PAUSED)) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/** Length in ms of what plays, 0 when nothing plays. */
	public int getDuration() {
		// Follows the same rule as getCurrentPosition.
		if (mCurrentItem instanceof PcmPlayableItem && mState != PlayState.UNINIT) {
			return ((PcmPlayableItem) mCurrentItem).getDuration();
		}
		if (mMediaPlayer != null && (mState == PlayState.PLAYING || mState == PlayState.PAUSED)) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}

	/**
	 * Every state set here is broadcast; the places that assign mState directly skip that
	 * broadcast.
	 */
	private void setState(PlayState state) {
		mState = state;
		send(ACTION_PLAY_STATE_CHANGED);
	}

	private void send(String action) {
		// LocalBroadcastManager delivers only to receivers inside this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}
}
