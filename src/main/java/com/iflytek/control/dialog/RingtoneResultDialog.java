/*
 * Shows the popup that follows a successful ringtone change and lets the user preview that
 * ringtone. show3 builds the view, reads the ringtone of the chosen type on a background thread
 * and then shows the dialog; the loaded AudioInfo decides the name text and whether the play
 * button appears. A tap on play goes through playSource to PlayerService, and player broadcasts
 * arriving through LocalBroadcastManager flip the button icon via handleBroadcast. The receiver
 * registered in the constructor is removed in onDismiss, which also stops this dialog's preview
 * and may show an ad.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.ads.HomeAdManager;
import com.iflytek.cache.AudioCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.control.PlayButton;
import com.iflytek.essentialring.R;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.FilePlayableItem;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.AdConfigHelper;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.RingtoneUtil;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.internal.SimSlotChecker;

import java.io.File;

/**
 * 设置成功dialog
 */

public class RingtoneResultDialog implements DialogInterface.OnDismissListener, View.OnClickListener
{

	private PlayButton playButton;

	private TextView nameView;

	private View okButton;

	private TextView titleView;

	private ContactInfo contact;

	private BaseDialog dialog;

	private ImageView iconView;

	private Activity activity;

	/**
	 * Copied from targetState in onPlaybackReady; until then isSameItem and onDismiss do not treat
	 * the playing item as this dialog's.
	 */
	private int pendingAction = -1;

	private int targetState = -1;

	/**
	 * Holds the state given to playSource, which is the negated play button id, or -1 after
	 * resetPlayback.
	 */
	private int seekPosition = -1;

	/**
	 * The object last handed to PlayerService; broadcasts are acted on only while the service's
	 * current item is this same object.
	 */
	private PlayableItem currentItem;

	/**
	 * Codes as used by loadTask and buildResultText: 0 call, 1 SMS, 2 alarm, 3 contact, 4 and 5
	 * the slot-two call and SMS ringtones.
	 */
	private int ringType = -1;

	private HomeAdManager adController;

	private AudioInfo audioInfo;

	private PlayStartListener playListener;

	private boolean allowDismissAction = true;

	/**
	 * Set only when playback streams to a temp file; on streamdata_end the file at tempPath
	 * replaces the file at sourcePath.
	 */
	private String sourcePath;

	private String tempPath;

	public RingtoneResultDialog(Activity activity, int ringtype, ContactInfo contact, PlayStartListener listener,
			boolean allowDismissAction)
	{
		super();
		this.activity = activity;
		this.playListener = listener;
		this.ringType = ringtype;
		this.contact = contact;
		// Registered here, before show3, and unregistered only in onDismiss.
		registerReceiver2();
		this.allowDismissAction = allowDismissAction;
	}

	/**
	 * Only the play button id means playing: it shows the stop icon and a progress bar sized to
	 * the player's duration; any other value, such as -1, shows the start icon.
	 */
	private void updatePlayButton(int state)
	{
		switch (state)
		{
			case R.id.ringtone_setting_true_playbutton:

				playButton.setPlayStatusIcon(R.drawable.btn_play_stop);
				int total = PlayerHelper.getInstance(null).getDuration();
				playButton.showProgress(total);
				break;
			default:

				playButton.setPlayStatusIcon(R.drawable.btn_play_start);
				break;
		}
	}

	/**
	 * Cuts from the first "_" plus app name to the end: with app name App, "Song_App.mp3" becomes
	 * "Song". A match at index 0 is kept whole, and a null or blank path gives an empty string.
	 */
	private String stripAppName(String path)
	{
		if (TextUtil.isBlank(path))
		{
			path = "";
		}
		int index = path.indexOf("_" + activity.getString(R.string.app_name));
		if (index > 0)
		{
			path = path.substring(0, index);
		}
		return path;
	}

	private void buildDialog()
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.set_local_ring_sucess_layout, null, false);

		// Taps on the background, and on nameView whose id has no case, fall to the default branch
		// of onClick and close the dialog.
		view.setOnClickListener(this);

		nameView = (TextView) view.findViewById(R.id.ringtone_setting_true_name);
		playButton = (PlayButton) view.findViewById(R.id.ringtone_setting_true_playbutton);
		okButton = view.findViewById(R.id.ok_btn);
		titleView = (TextView) view.findViewById(R.id.sucess_title);
		titleView.setText(buildResultText());
		iconView = (ImageView) view.findViewById(R.id.ringtone_setting_true_icon);
		updateIcon();

		okButton.setOnClickListener(this);
		nameView.setOnClickListener(this);
		playButton.setOnClickListener(this);

		dialog = new BaseDialog(activity);
		// Dismissal is what unregisters the receiver and stops a running preview.
		dialog.setOnDismissListener(this);
		dialog.getWindow().setWindowAnimations(R.style.dialog_pop_anim);
		dialog.setContentView(view);
	}

	/**
	 * Runs on the UI thread after loadTask. Type 3 takes the contact's ring name; other types need
	 * both a path and a name in audioInfo. Otherwise the name shows 未知 and the play button is
	 * hidden.
	 */
	private void updateNameText()
	{
		if (ringType == 3)
		{
			nameView.setText(stripAppName(contact.mRingName));
			playButton.setVisibility(View.VISIBLE);
		}
		else if (audioInfo != null && TextUtil.isNotBlank(audioInfo.mPath) && TextUtil.isNotBlank(audioInfo.mName))
		{
			nameView.setText(stripAppName(audioInfo.mName));
			playButton.setVisibility(View.VISIBLE);
		}
		else
		{
			nameView.setText("未知");
			playButton.setVisibility(View.GONE);
		}
	}

	// Loads the current ringtone of the set type off the UI thread, then shows its name
	private Runnable loadTask = new Runnable()
	{
		public void run()
		{
			// The RingtoneUtil lookups run on the background thread, and audioInfo is set before
			// updateNameText is posted to the UI thread.
			RingtoneUtil ru = new RingtoneUtil();
			switch (ringType)
			{
				case 0:
					audioInfo = new AudioInfo(ru.getCallRingtone(activity));
					break;
				case 1:
					audioInfo = new AudioInfo(ru.getSmsRingtone(activity));
					break;
				case 2:
					audioInfo = new AudioInfo(ru.getAlarmRingtone(activity));
					break;
				case 4:
					audioInfo = new AudioInfo(ru.getSlot2CallRingtone(activity));
					break;
				case 5:
					audioInfo = new AudioInfo(ru.getSlot2SmsRingtone(activity));
					break;
				// Contact rings need no lookup, as their name and path come from contact.
				case 3:
					break;
			}
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateNameText();
				}
			});
		}
	};

	private void startLoading()
	{
		// Lets the dialog show before the ringtone name is known.
		CacheForEverHelper.runInBackground(loadTask);
	}

	/**
	 * Returns null for type 3 without a contact ring path and for any type outside 0 to 5; a null
	 * result makes the play tap do nothing.
	 */
	private PlayableItem createPlayableItem()
	{
		PlayableItem pi = null;
		switch (ringType)
		{
			case 0:
			case 1:
			case 2:
			case 4:
			case 5:
				// Reads audioInfo loaded by loadTask; the play button shows once it is loaded.
				String path = audioInfo.mPath;
				pi = new LocalPlayableItem(path);
				break;
			case 3:
				if (contact != null && !TextUtil.isBlank(contact.mRingPath))
				{
					pi = new LocalPlayableItem(contact.mRingPath);
				}
				break;
		}
		return pi;
	}

	public class PlaybackReceiver extends BroadcastReceiver
	{

		@Override
		public final void onReceive(final Context context, final Intent intent)
		{
			// LocalBroadcastManager delivers on the main thread, so handleBroadcast may touch
			// views directly.
			handleBroadcast(context, intent);
		}

	}

	private PlaybackReceiver receiver = null;

	private void registerReceiver2()
	{
		// The null check stops a second registration. volchenged and buffering reach
		// handleBroadcast but match none of its branches.
		if (receiver == null)
		{
			receiver = new PlaybackReceiver();
			final IntentFilter filter = new IntentFilter();

			filter.addAction("com.iflytek.ringdiy.requesturl.start");
			filter.addAction("com.iflytek.ringdiy.requesturl.end");
			filter.addAction("com.iflytek.ringdiy.playstatechanged");
			filter.addAction("com.iflytek.ringdiy.playbackcomplete");
			filter.addAction("com.iflytek.ringdiy.playbackprepare");
			filter.addAction("com.iflytek.ringdiy.playbackerror");
			filter.addAction("com.iflytek.ringdiy.volchenged");
			filter.addAction("com.iflytek.ringdiy.buffering");
			filter.addAction("com.iflytek.ringdiy.streamdata_end");
			LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
		}
	}

	private void unregisterReceiver2()
	{
		if (receiver != null)
		{
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
			receiver = null;

		}
	}

	/**
	 * Cleared by the play button, so no ad is shown on dismiss after a preview.
	 */
	private boolean allowAd = true;

	private void onAutoDismiss()
	{

	}

	/**
	 * Fetches the helper for "006" once and reuses it. An ad shows only when the helper exists,
	 * allowAd holds and isDiyRingUser2 is false. An IllegalArgumentException returns false, since
	 * show is set only after showAd returns.
	 */
	private boolean tryShowAd()
	{
		boolean show = false;
		try
		{
			if (adController == null)
			{
				adController = AdConfigHelper.getAdHelper(activity, "006");
			}
			if (adController != null && allowAd && !AppConfigManager.getInstance().getConfigInfo().isDiyRingUser2())
			{
				adController.showAd(activity, "006");
				show = true;
			}
		}
		catch (IllegalArgumentException e)
		{
		}
		return show;
	}

	private String buildResultText()
	{
		String result = "";
		switch (ringType)
		{
			case 0:
				// Types 0 and 1 name slot one only when SimSlotChecker reports a dual-SIM phone; a
				// type outside 0 to 5 gives an empty title.
				result = String.format(" %s 设置成功!", SimSlotChecker.isDualSim(activity) ? "卡1来电铃声" : "来电铃声");
				break;
			case 1:
				result = String.format(" %s 设置成功!", SimSlotChecker.isDualSim(activity) ? "卡1短信铃声" : "短信铃声");
				break;
			case 2:
				result = String.format(" %s 设置成功!", "闹钟铃声");
				break;
			case 3:
				result = String.format(" %s 设置成功!", "联系人铃声");
				break;
			case 4:
				result = String.format(" %s 设置成功!", "卡2来电铃声");
				break;
			case 5:
				result = String.format(" %s 设置成功!", "卡2短信铃声");
				break;
		}
		return result;
	}

	/**
	 * Slot one and slot two share an icon for each kind; a type outside 0 to 5 keeps the layout's
	 * image.
	 */
	private void updateIcon()
	{
		switch (ringType)
		{
			case 0:
			case 4:
				iconView.setImageResource(R.drawable.set_localring_dialog_ring_48);
				break;
			case 1:
			case 5:
				iconView.setImageResource(R.drawable.set_localring_dialog_sms_48);
				break;
			case 2:
				iconView.setImageResource(R.drawable.set_localring_dialog_alarm_48);
				break;
			case 3:
				iconView.setImageResource(R.drawable.set_localring_dialog_contact_48);
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.ok_btn:
				dismissDialog();
				break;

			// Tapping play turns off the ad and the auto-dismiss action. The id goes in negated:
			// id N gives state -N and seekPosition -N, and onPlaybackReady later calls
			// updatePlayButton(N), which shows the stop icon.
			case R.id.ringtone_setting_true_playbutton:
				allowAd = false;
				allowDismissAction = false;
				targetState = 3;
				PlayableItem pi = createPlayableItem();
				if (pi != null)
				{
					playResult = playSource(pi, -id);
					// playResult is 1 only when new playback started; 0 means this tap stopped the
					// current preview.
					if (playResult == 1 && playListener != null)
					{
						playListener.onDialogPlayStart();
					}
				}
				break;
			default:
				dismissDialog();
				break;
		}
	}

	/**
	 * Returns -1 with no source, no service or no item, 0 after stopping this dialog's preview,
	 * and 1 after starting playback. A file already on disk plays directly and has its cache
	 * access time refreshed; otherwise the item plays with a ".tmp" save path.
	 */
	protected int playSource(Object source, int state)
	{
		if (source == null)
		{
			return -1;
		}
		PlayerService service = this.getPlayerService();
		if (service == null)
		{
			return -1;
		}
		PlayState playState = service.getPlayState();
		// Compares the service's item with currentItem, not with the new source, so a second tap
		// while the preview prepares or plays stops it.
		boolean samestate = isSameItem(service.getCurrentItem(), currentItem, state);
		if (samestate && (playState == PlayState.PREPARE || playState == PlayState.PLAYING))
		{
			service.stop();
			resetPlayback();
		}
		else
		{
			// Only the uncached branch sets these again, so a cached play leaves streamdata_end
			// nothing to rename.
			this.sourcePath = null;
			this.tempPath = null;
			String path = getSourcePath(source);

			boolean cached = false;
			if (path != null)
			{
				cached = new File(path).exists();
			}

			this.seekPosition = state;
			if (cached)
			{
				currentItem = new LocalPlayableItem(path);
				AudioCache.updateAccessTime(path);
				service.play(currentItem);
			}
			else
			{
				final String tempPath = tempName(path);
				sourcePath = path;
				this.tempPath = tempPath;
				if (this.tempPath != null)
				{
					File temp = new File(this.tempPath);
					if (temp.exists())
					{
						// Clears any leftover temp file before the player is given this path to
						// save to.
						temp.delete();
					}
				}
				currentItem = createItem(source, tempPath);
				if (currentItem == null)
				{
					return -1;
				}
				currentItem.setSavePath(this.tempPath);
				service.play(currentItem);
				if (!currentItem.isRemote())
				{
					// Local items get the hook at once; remote ones are left to the player
					// broadcasts.
					onPlayPrepared(source, state, currentItem);
				}
			}
			return 1;
		}
		return 0;
	}

	protected void onPlayPrepared(Object source, int state, PlayableItem item)
	{
	}

	protected String tempName(String path)
	{
		// For example, /a/b.mp3 becomes /a/b.mp3.tmp; a null path gives null.
		return path != null ? path + ".tmp" : null;
	}

	protected final PlayableItem createItem(Object source, String tempPath)
	{
		// Only a cast, so a source that is not a PlayableItem throws ClassCastException.
		return (PlayableItem) source;
	}

	protected String getSourcePath(Object source)
	{
		// A FilePlayableItem maps its URL to a file in the audio cache, a LocalPlayableItem gives
		// its own path, and anything else gives null.
		String path = null;
		if (source instanceof FilePlayableItem)
		{
			final String id = ((FilePlayableItem) source).getUrl();
			path = PathManager.getInstance().getAudioCacheFile(id);
		}
		else if (source instanceof LocalPlayableItem)
		{
			path = ((LocalPlayableItem) source).getPath();
		}
		return path;
	}

	protected boolean isSameItem(PlayableItem item, PlayableItem item2, int state)
	{
		// True only after onPlaybackReady, while the service still holds the very object this
		// dialog played, with the state of the last playSource call.
		return pendingAction == targetState && item == item2 && seekPosition == state;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Stops the preview only if it is this dialog's item and still preparing or playing.
		// tryShowAd is tried on every dismiss; onAutoDismiss follows only when no ad showed, play
		// was never tapped and nothing was stopped.
		unregisterReceiver2();
		boolean dismiss = true;
		PlayerService service = this.getPlayerService();
		if (service != null)
		{
			PlayState playState = service.getPlayState();

			PlayableItem current = service.getCurrentItem();
			boolean sameSource = pendingAction == targetState && current == currentItem;
			if (sameSource)
			{
				if (playState == PlayState.PREPARE || playState == PlayState.PLAYING)
				{
					service.stop();
					resetPlayback();
					dismiss = false;
				}
			}
		}
		if (!tryShowAd() && !(!allowDismissAction || !dismiss))
		{
			onAutoDismiss();
		}
	}

	protected void handleBroadcast(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		final PlayerService service = this.getPlayerService();
		if (service != null && action != null)
		{
			PlayableItem current = service.getCurrentItem();
			// Any broadcast while the service holds another item, or none, resets the button.
			if (currentItem == null || current == null || currentItem != current)
			{
				this.resetPlayback();
			}
			else
			{
				// URL request start and end need no handling here
				if ("com.iflytek.ringdiy.requesturl.start".equals(action))
				{
				}
				else if ("com.iflytek.ringdiy.requesturl.end".equals(action))
				{
				}
				else if ("com.iflytek.ringdiy.playstatechanged".equals(action))
				{
					final PlayState playState = service.getPlayState();
					if (playState == null)
					{
						this.resetPlayback();
					}
					else
					{
						switch (playState)
						{
							case PLAYING:
								if (currentItem.isSameAs(current))
								{
									this.onPlaybackReady();
								}
								break;
						}
					}
				}
				else if ("com.iflytek.ringdiy.playbackcomplete".equals(action))
				{
					resetPlayback();
				}
				else if ("com.iflytek.ringdiy.playbackprepare".equals(action))
				{
					if (currentItem.isSameAs(current))
					{
						this.onPlaybackReady();
					}
				}
				else if ("com.iflytek.ringdiy.playbackerror".equals(action))
				{
					LogUtil.log("ringdebug", "播放出错");
					if (currentItem.isSameAs(current))
					{
						final String error = intent.getStringExtra("playerrordesc");
						this.showError(error);
						// With currentItem null, the next broadcast takes the reset branch.
						currentItem = null;
					}
				}
				else if ("com.iflytek.ringdiy.streamdata_end".equals(action))
				{
					if (sourcePath != null && tempPath != null)
					{
						// The old file is removed first so the rename does not meet an existing
						// file.
						File source = new File(sourcePath);
						if (source.exists())
						{
							source.delete();
						}

						File temp = new File(tempPath);
						if (temp.exists())
						{
							temp.renameTo(source);
							AudioCache.updateAccessTime(sourcePath);
						}
						// Cleared even when no temp file exists, so the move is tried at most once
						// per playback.
						sourcePath = null;
						tempPath = null;
					}
				}
			}
		}
	}

	protected void showError(String errorDesc)
	{
		updatePlayButton(-1);

		if (errorDesc != null)
		{
			Toast.makeText(activity, errorDesc, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(activity, activity.getResources().getString(R.string.playback_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	protected final PlayerService getPlayerService()
	{
		return PlayerHelper.getPlayerService(activity);
	}

	protected void resetPlayback()
	{
		// Resets only the icon and seekPosition; currentItem and pendingAction are kept.
		if (seekPosition != -1)
		{
			seekPosition = -1;
		}
		updatePlayButton(-1);
	}

	private int playResult = -1;

	/**
	 * Called on prepare and on PLAYING for this dialog's item. After a reset, seekPosition -1
	 * gives updatePlayButton(1), which shows the start icon.
	 */
	protected void onPlaybackReady()
	{
		pendingAction = targetState;
		switch (pendingAction)
		{
			case 1:
			case 2:
			case 3:
				updatePlayButton(-seekPosition);
		}
	}

	public void dismissDialog()
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	/**
	 * buildDialog must run first, since loadTask's UI update writes to the views it creates.
	 */
	public void show3()
	{
		buildDialog();
		startLoading();
		dialog.show();
	}

	/**
	 * Called only when a tap in this dialog started new playback.
	 */
	public interface PlayStartListener
	{
		void onDialogPlayStart();
	}
}
