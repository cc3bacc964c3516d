/*
 * Binds ring items to rows that show a trimmed title with a state flag, the singer text, a play
 * button that follows the player service, and a download panel that expands or collapses. The
 * playing row, the downloading row and the download state come from superclass fields (mPlayIndex,
 * mDownLoadingIndex, mDownLoadingState), and getView reads them on every bind. Progress reports
 * arrive through updateDownloadProgress, which stores the sizes and redraws only the downloading
 * row if it is on screen. Clicks on the play button, the set button, the download control and the
 * row go to the supplied listener with the row position and list type.
 */
package com.iflytek.ui.viewentity.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.config.AppConfig;
import com.iflytek.control.CollapseAnimation;
import com.iflytek.control.ExpandAnimation;
import com.iflytek.control.MultiLineTextView;
import com.iflytek.control.PlayButton;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.ProgressFormatter;
import com.iflytek.ui.viewentity.SelectMusicAdapter;
import com.iflytek.ui.viewentity.SupportPlayerViewAdapter;
import com.iflytek.utility.TextUtil;

import java.util.List;

public class RingItemAdapter2 extends SupportPlayerViewAdapter
{

	private Context context;
	private List<RingResItem> items;
	private SelectMusicAdapter.OnPlayItemListener listener;
	/**
	 * Read once from the app config's download setting. When false, every title is shown with flag
	 * 0 instead of its state flag.
	 */
	private boolean showSetButton;
	private int unusedIndex = -1;
	private int listType;
	private int tabType;
	private int itemLayoutId = R.layout.set_ringtone_item2;

	/**
	 * Last reported sizes. A positive downloadedSize makes updateDownloadProgress ignore later
	 * non-positive reports until resetDownloadProgress clears it.
	 */
	private int downloadedSize;
	private int totalSize;
	
	/**
	 * Used only to find the downloading row's on-screen child during progress updates.
	 */
	private ListView listView;
	
	public RingItemAdapter2(Context context,
			List<RingResItem> items, SelectMusicAdapter.OnPlayItemListener listener, int listType,int tabType,ListView listView) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.listType = listType;
		this.tabType = tabType;
		this.listView = listView;
		showSetButton = AppConfig.getInstance(this.context).isDownloadEnabled();
	}

	public static int getSdkVersion() {
		int sdkVersion = 0;
		try {
			sdkVersion = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
		}

		return sdkVersion;
	}
	
	private int getItemState(RingResItem item) {
		return AdapterStrategy.getInstance().getTitleFlag(item);
	}


	/**
	 * Converts an adapter index to a child index: index plus header count minus the first visible
	 * position. For example, index 5 with one header and first visible position 3 gives child 3.
	 * ViewGroup.getChildAt returns null for an index outside the children, such as a row scrolled
	 * off screen.
	 */
	public static View getVisibleChild(int index, ListView v) {
		int relativeIndex = index
				- (v.getFirstVisiblePosition() - v.getHeaderViewsCount());

		return v.getChildAt(relativeIndex);
	}
	
	private String trimAppSuffix(String title)
	{
		// Cuts the title at the first underscore-plus-app-name suffix and drops everything after
		// it. A blank or null title becomes an empty string.
		if (!TextUtil.isBlank(title))
		{
			String appSuffix = "_" + context.getString(R.string.app_name);
			if (title.contains(appSuffix))
			{
				title = title.substring(0, title.indexOf(appSuffix));
			}
		}
		else
		{
			title = "";
		}
		return title;
	}
	
	private void showDownloadControl(ViewHolder holder,int position) {
		 // The expand animation is only run from API 14 upward. Older versions reset the margin
		 // directly instead.
		 if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	      {
	        ExpandAnimation anim = new ExpandAnimation(holder.downloadParentLayout, 250);
	        holder.downloadParentLayout.startAnimation(anim);
	      }
	      else
	      {
	        ((LinearLayout.LayoutParams)holder.downloadParentLayout.getLayoutParams()).bottomMargin = 0;
	      }
	      holder.downloadParentLayout.setVisibility(View.VISIBLE);
	     
	      // State 1 shows the pause image; any other state shows the start image.
	      if(mDownLoadingState == 1)
	      {
	    	  holder.downloadControl.setImageResource(R.drawable.btn_download_control_pause);  
	      }
	      else
	      {
	    	  holder.downloadControl.setImageResource(R.drawable.btn_download_control_start);
	      }

	}
	
	private void resetDownloadControl(ViewHolder holder,int position)
	{
		if(getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Only the downloading row runs the collapse animation. Other rows are hidden at once so
			// recycled views do not animate.
			if(position == mDownLoadingIndex)
			{
				CollapseAnimation anim = new CollapseAnimation(holder.downloadParentLayout, 250);
				holder.downloadParentLayout.startAnimation(anim);
			}
			else
			{
				holder.downloadParentLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.downloadParentLayout.setVisibility(View.GONE);
		}
		// Resetting the bar and text to 0 of 100 keeps a recycled row from showing a previous
		// download's progress.
		holder.downloadProgressBar.setMax(100);
        holder.downloadProgressBar.setProgress(0);
        holder.downloadProgressText.setText(ProgressFormatter
           .formatProgress(0, 100));

        holder.downloadControl.setImageResource(R.drawable.btn_download_control_start);

	}
	
	/**
	 * Clearing downloadedSize lets the next download's first report of 0 get past the guard in
	 * updateDownloadProgress.
	 */
	public void resetDownloadProgress()
	{
		downloadedSize = 0;
		totalSize = 0;
	}
	
	@Override
	public int getCount() {

		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A reused view with no holder tag is inflated again, so the cast in the else branch only
		// ever sees a ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayoutId,
					null);
			holder = new ViewHolder();
			holder.itemLayout = convertView.findViewById(R.id.item_layout);
			holder.ringNameView = (MultiLineTextView) convertView.
					findViewById(R.id.ring_name);
			holder.playButton = (PlayButton) convertView
					.findViewById(R.id.play_ctrl);
			holder.selectView = (TextView) convertView
					.findViewById(R.id.select);
			
			holder.singerView = (TextView)convertView.
				    findViewById(R.id.ringitem_singer);
			
			holder.downloadParentLayout = convertView.
				    findViewById(R.id.work_download_layout_parent);
			holder.downloadLayout = convertView.
				findViewById(R.id.work_download_layout);
			holder.downloadProgressLayout = convertView.
			        findViewById(R.id.work_downloadprogress_layout);
			
			holder.downloadControl = (ImageView)convertView.
			    findViewById(R.id.work_download_control);
			holder.downloadProgressText = (TextView)convertView.
			    findViewById(R.id.work_download_progress_text);
			holder.downloadProgressBar = (ProgressBar)convertView.
			    findViewById(R.id.work_download_progressdlg_pb);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.playButton.setPauseBgImg(R.drawable.btn_play_stop);
		holder.playButton.setPlayStatusIcon(R.drawable.btn_play_start);
		RingResItem item = items.get(position);
		// The state flag comes from AdapterStrategy only when downloads are enabled.
		if (showSetButton) {
			holder.ringNameView.setTextWithFlag(trimAppSuffix(item.getTitle()),
					getItemState(item));
		} else {
			holder.ringNameView.setTextWithFlag(trimAppSuffix(item.getTitle()), 0);
		}
		
		holder.singerView.setText(RingItemAdapter.formatSingerAndDesc(item.mSinger, item.mRingResDesc));

		boolean playing = false;
		boolean localPlayable = false;
		// Only the row at the play index queries the player service. Every other row falls through
		// to the start icon.
		if (mPlayIndex == position) {
			PlayerService svc = PlayerHelper.getPlayerService((Activity) context);
			if (svc != null) {
				PlayState state = svc.getPlayState();
				playing = state == PlayState.PLAYING;
				// loading indicator while the player is preparing or opening
				localPlayable = (!(svc.getCurrentItem() instanceof LocalPlayableItem) && (state == PlayState.PREPARE || state == PlayState.OPENING)); 
			}
		}

		// While playing, the button draws progress against the service's current duration.
		if (playing) {
			holder.playButton.setPlayStatusIcon(R.drawable.btn_play_stop);
			PlayerService svc = PlayerHelper.getPlayerService(null);
			int duration = svc.getDuration();
			holder.playButton.showProgress(duration);
		}
		else if (localPlayable)
		{
			holder.playButton.showLoading();
		}
		else {
			holder.playButton.setPlayStatusIcon(R.drawable.btn_play_start);
		}
		holder.playButton.setPauseBgImg(R.drawable.btn_play_stop);
		// New listeners are attached on each bind and capture this call's position, so a recycled
		// view reports the row it now shows.
		holder.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPlayItem(position, listType);
				}
			}
		});
		
		holder.selectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSetItem(position, listType);
				}
			}
		});
		
		holder.downloadControl.setOnClickListener(new View.OnClickListener() {
			   
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickDownloadCtl(position, listType);
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickItem(position, listType);
				}
			}
		});
			
		// Every row other than the downloading one is reset on each bind, which also clears panel
		// state left in recycled views.
		if(position == mDownLoadingIndex)
		{
			showDownloadControl(holder, position);
		}
		else 
		{
			resetDownloadControl(holder, position);
		}
		
		return convertView;
	}
	
	@Override
	public void updateDownloadProgress(int pCompleteSize, int pTotalSize)
	{
		// A non-positive completion is dropped once progress has been recorded, so the bar cannot
		// jump back to zero. For example, after 500 of 1000, a report of 0 is ignored.
		if(pCompleteSize <= 0 && downloadedSize > 0)
		{
			return;
		}
		
		downloadedSize = pCompleteSize;
		totalSize = pTotalSize;
		
        // Sizes are stored even when no row is downloading, but nothing is drawn.
        if(mDownLoadingIndex <0) return;
		
		View visibleView = getVisibleChild(mDownLoadingIndex,listView);
		
		// If the downloading row is off screen, only the stored sizes change.
		if(visibleView != null)
		{
			ViewHolder holder = (ViewHolder)visibleView.getTag();
			if(holder != null)
			{
				holder.downloadProgressText.setText(ProgressFormatter
						   .formatProgress(downloadedSize, totalSize));
				// The bar's maximum follows the reported total, so progress is drawn in the same
				// units as the sizes.
				holder.downloadProgressBar.setMax(pTotalSize);
				holder.downloadProgressBar.setProgress(pCompleteSize);
			}
		}
	}
	
	
	private static final class ViewHolder {
		public View itemLayout;
		public MultiLineTextView ringNameView;
		public PlayButton playButton;
		public TextView selectView;
		public TextView singerView;
		public View downloadParentLayout;
		public View downloadLayout;
		public View downloadProgressLayout;
		public ImageView downloadControl;
		public TextView downloadProgressText;
		public ProgressBar downloadProgressBar;
	}



}
