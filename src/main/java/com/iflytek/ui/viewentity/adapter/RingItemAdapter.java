/*
 * Binds a list of ring items to expandable rows: each row shows an index, title, singer line and
 * play button, and the single "open" row also shows an action panel. getView reads the adapter's
 * shared state (openPosition, previousOpenPosition, rowState, download progress, playing item and
 * position) to choose how each row looks, so callers change that state through the setters and the
 * setters trigger a rebind. Click handling stays with the caller: per-view listener objects,
 * cached in view tags and re-pointed on each bind, forward clicks to an ItemActionListener along
 * with this adapter, the row position, the item and the adapter's categoryTag. Download progress
 * can also be pushed straight into the visible open row without a full rebind.
 */
package com.iflytek.ui.viewentity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.adapter.BaseListAdapter;
import com.iflytek.config.AppConfig;
import com.iflytek.control.CollapseAnimation;
import com.iflytek.control.ExpandAnimation;
import com.iflytek.control.MultiLineTextView;
import com.iflytek.control.PlayButton;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.CountFormatter;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.ProgressFormatter;
import com.iflytek.ui.helper.TipPopupHelper;
import com.iflytek.utility.TextUtil;

import java.util.List;

public class RingItemAdapter extends BaseListAdapter
{
	
	/**
	 * Several adapters may share one provider; a row counts as open only when the tag it returns
	 * is this adapter's categoryTag, compared by reference.
	 */
	public static interface CategoryTagProvider
	{
		Object getOpenningCategoryTag();
	}
	
    /**
     * Every callback gets this adapter, the row position, the item and the adapter's categoryTag,
     * so one listener can serve several adapters and tell them apart.
     */
    public static interface ItemActionListener
    {
        void onClickOpen(RingItemAdapter adapter, int position, RingResItem item, Object categoryTag);

        void onClickSetColorRing(RingItemAdapter adapter, int position, RingResItem item, Object categoryTag);

        void onClickStore(RingItemAdapter adapter, int position, RingResItem item, Object categoryTag);

        void onClickPlay(RingItemAdapter adapter, int position, RingResItem item, Object categoryTag);

        /**
         * The extra argument is the fixed integer the DownloadClickListener for that view was
         * built with, so each action view reports its own value.
         */
        void onClickDownload(RingItemAdapter adapter, int position, RingResItem item, Object categoryTag, int what);

        void onClickDownloadCtrl(RingItemAdapter adapter, int position, RingResItem item, Object categoryTag);
    }

    private List<RingResItem> items;
    private Context context;
    private ListView listView;

    private LayoutInflater inflater;

    /**
     * Position of the row whose panel is shown, or -1 when no row is open.
     */
    private int openPosition = -1;

    /**
     * Row whose play button reflects the player state; set only by setSelectedPosition, and read
     * only while playingItem is non-null.
     */
    private int playingPosition;

    // 0: menu open, 1: downloading, 2: download paused
    private int rowState;
    /**
     * Shared by all rows, because only the open row shows a progress panel; kept so a rebind can
     * restore the values.
     */
    private int downloadProgress;
    private int downloadMax;
    private ItemActionListener listener;
    private boolean pendingAnimation = false;
    /**
     * Open position before the last change; updatePanelVisibility uses it to play the collapse
     * animation once on the row that just closed.
     */
    private int previousOpenPosition = -1;

    /**
     * Compared by reference with the player service's current item to decide whether the play
     * button shows playing or loading.
     */
    private PlayableItem playingItem;

    private CategoryTagProvider categoryTagProvider;
    /**
     * closeOpenItem sets this to false so the next rebind of the previously open row hides its
     * panel at once instead of animating; updatePanelVisibility sets it back to true.
     */
    private boolean animateOnCollapse = true;

    /**
     * Identity of this adapter's list, passed back in every callback and matched against
     * CategoryTagProvider.
     */
    private Object categoryTag;

    private String queryKeyword;

    /**
     * Format string that receives the formatted DIY ring count to build the color-ring action
     * label.
     */
    private String diyRingCountFormat;

    private int redTextColor;

    private int grayTextColor;

    /**
     * Read once from AppConfig's download setting; it picks between the two action-panel layouts
     * and click mappings for the life of this adapter.
     */
    private boolean showStoreActions = true;
    
    
    /**
     * Resources and the config flag are read once here, so later changes to them are not seen by
     * an existing adapter; the list starts with no open row and rowState 0.
     */
    public RingItemAdapter(List<RingResItem> items, Context context, ListView listView, ItemActionListener listener,
            CategoryTagProvider categoryTagProvider, Object categoryTag, String queryKeyword)
    {
        this.items = items;
        this.context = context;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
        this.rowState = 0;
        this.listener = listener;
        this.categoryTagProvider = categoryTagProvider;
        this.categoryTag = categoryTag;
        this.queryKeyword = queryKeyword;
        diyRingCountFormat = context.getResources().getString(R.string.work_menu_colorring_with_nub);
        redTextColor = context.getResources().getColor(R.color.client_normal_red);
        grayTextColor = Color.parseColor("#999999");
        showStoreActions = AppConfig.getInstance(context).isDownloadEnabled();
    }
    
    /**
     * Flag passed to the title view so it can decorate the title; used only when store actions are
     * shown.
     */
    private int getStrategyIndex(RingResItem item)
    {
    	return AdapterStrategy.getInstance().getTitleFlag(item);
    }

    /**
     * Turns an adapter position into a ListView child index by subtracting the first visible
     * position minus the header count. Example: first visible position 12 with 1 header gives
     * firstItem 11, so position 15 maps to child 4. A position off screen gives an index out of
     * the child range, and ListView.getChildAt then returns null.
     */
    public static View getChildViewAtPosition(int position, ListView listView)
    {
        final int firstItem = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        return listView.getChildAt(position - firstItem);
    }

    /**
     * Looks up every row view once per inflated layout so getView avoids repeated findViewById
     * calls on recycled rows.
     */
    private ViewHolder createViewHolder(View contentView)
    {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.titleLayout = contentView.findViewById(R.id.ringitem_title_layout);
        viewHolder.indexText = (TextView) contentView.findViewById(R.id.ringitem_index);
        viewHolder.playButton = (PlayButton) contentView.findViewById(R.id.ringitem_play_btn);
        viewHolder.singerText = (TextView) contentView.findViewById(R.id.ringitem_singer);
        viewHolder.titleText = (MultiLineTextView) contentView.findViewById(R.id.ringitem_title);
        viewHolder.panelLayout = contentView.findViewById(R.id.work_business_layout);
        viewHolder.menuLayout = contentView.findViewById(R.id.work_menu_layout);
        viewHolder.setColorRingText = (TextView) contentView.findViewById(R.id.work_set_colorring);
        viewHolder.downloadView = contentView.findViewById(R.id.work_download_ring);
        viewHolder.storeRingText = (TextView) contentView.findViewById(R.id.work_store_ring);
        viewHolder.setLocalRingText = (TextView) contentView.findViewById(R.id.work_set_localring);
        viewHolder.contactSetRingView = contentView.findViewById(R.id.work_contact_set_ring);
        viewHolder.enjoyContainer = contentView.findViewById(R.id.ringitem_enjoy_image_container);
        viewHolder.enjoyCountText = (TextView) contentView.findViewById(R.id.enjoy_count);
        viewHolder.enjoyImage = (ImageView) contentView.findViewById(R.id.enjoy_image);
        viewHolder.downloadLayout = contentView.findViewById(R.id.work_download_layout);
        viewHolder.downloadProgressLayout = contentView.findViewById(R.id.work_downloadprogress_layout);
        viewHolder.downloadControl = (ImageView) contentView.findViewById(R.id.work_download_control);
        viewHolder.downloadProgressText = (TextView) contentView.findViewById(R.id.work_download_progress_text);
        viewHolder.downloadProgressBar = (ProgressBar) contentView.findViewById(R.id.work_download_progressdlg_pb);
        return viewHolder;
    }
    
    /**
     * Blank parts are skipped only for desc: singer "A" and desc "B" give "A", the separator and
     * "B"; a blank desc gives just the singer; a blank singer with desc "B" gives a string that
     * starts with a space and the separator.
     */
    public static String formatSingerAndDesc(String singer, String desc)
    {
        String str = TextUtil.isBlank(singer) ? "" : singer;
        if (!TextUtil.isBlank(desc))
        {
            str = String.format("%1$s \u00b7 %2$s", str, desc);
        }
        return str;
    }

    /**
     * Listener objects live in each view's tag under one shared key and are re-pointed with
     * updateItem, so a recycled row never fires for the item it showed before. Title and play
     * listeners are bound on every row; the panel actions are bound only on the open row and
     * cleared on all others.
     */
    private void bindClickListeners(RingResItem item, int index, ViewHolder holder, View contentView)
    {
        // Sets a handler that does nothing on the row root, so a tap on the row outside its inner
        // controls is consumed and does nothing.
        NoOpClickListener noOpLstn = (NoOpClickListener) contentView.getTag(R.id.adapter_clike_listener_tag);
        if (noOpLstn == null)
        {
            contentView.setOnClickListener(new NoOpClickListener());
        }

        OpenItemClickListener openLstn = (OpenItemClickListener) holder.titleLayout
                .getTag(R.id.adapter_clike_listener_tag);
        if (openLstn == null)
        {
            openLstn = new OpenItemClickListener(index, item);
            holder.titleLayout.setTag(R.id.adapter_clike_listener_tag, openLstn);
        }
        else
        {
            openLstn.updateItem(index, item);
        }

        holder.titleLayout.setOnClickListener(openLstn);

        PlayClickListener playLstn = (PlayClickListener) holder.playButton.getTag(R.id.adapter_clike_listener_tag);
        if (playLstn == null)
        {
            playLstn = new PlayClickListener(index, item);
            holder.playButton.setTag(R.id.adapter_clike_listener_tag, playLstn);
        }
        else
        {
            playLstn.updateItem(index, item);
        }

        holder.playButton.setOnClickListener(playLstn);

        // Only the open row's panel is visible, so only it needs live action listeners.
        if (openPosition == index)
        {
            // With store actions, the enjoy container and the store text both fire onClickStore,
            // and the color-ring text fires onClickSetColorRing only when the strategy allows it
            // for this item.
            if (showStoreActions)
            {
                StoreClickListener storeLstn = (StoreClickListener) holder.enjoyContainer
                        .getTag(R.id.adapter_clike_listener_tag);
                if (storeLstn == null)
                {
                    storeLstn = new StoreClickListener(index, item);
                    holder.enjoyContainer.setOnClickListener(storeLstn);
                    holder.enjoyContainer.setTag(R.id.adapter_clike_listener_tag, storeLstn);
                }
                else
                {
                    storeLstn.updateItem(index, item);
                    holder.enjoyContainer.setOnClickListener(storeLstn);
                }

                if (canSetColorRing(item))
                {
                    SetColorRingClickListener colorRingLstn = (SetColorRingClickListener) holder.setColorRingText
                            .getTag(R.id.adapter_clike_listener_tag);
                    if (colorRingLstn == null)
                    {
                        colorRingLstn = new SetColorRingClickListener(index, item);
                        holder.setColorRingText.setOnClickListener(colorRingLstn);
                        holder.setColorRingText.setTag(R.id.adapter_clike_listener_tag, colorRingLstn);
                    }
                    else
                    {
                        colorRingLstn.updateItem(index, item);
                        holder.setColorRingText.setOnClickListener(colorRingLstn);
                    }

                    holder.setColorRingText.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.setColorRingText.setVisibility(View.GONE);
                }

                // A separate StoreClickListener instance sits on the store text, since each view
                // keeps its own tagged listener.
                StoreClickListener storeLstn2 = (StoreClickListener) holder.storeRingText
                        .getTag(R.id.adapter_clike_listener_tag);
                if (storeLstn2 == null)
                {
                    storeLstn2 = new StoreClickListener(index, item);
                    holder.storeRingText.setOnClickListener(storeLstn2);
                    holder.storeRingText.setTag(R.id.adapter_clike_listener_tag, storeLstn2);
                }
                else
                {
                    storeLstn2.updateItem(index, item);
                    holder.storeRingText.setOnClickListener(storeLstn2);
                }

                DownloadClickListener downloadLstn = (DownloadClickListener) holder.setLocalRingText
                        .getTag(R.id.adapter_clike_listener_tag);
                if (downloadLstn == null)
                {
                    // The local-ring text reports the value 5 through onClickDownload in this
                    // layout.
                    downloadLstn = new DownloadClickListener(index, item, 5);
                    holder.setLocalRingText.setOnClickListener(downloadLstn);
                    holder.setLocalRingText.setTag(R.id.adapter_clike_listener_tag, downloadLstn);
                }
                else
                {
                    downloadLstn.updateItem(index, item);
                    holder.setLocalRingText.setOnClickListener(downloadLstn);
                }
            }
            else
            {
                DownloadClickListener downloadLstn = (DownloadClickListener) holder.contactSetRingView
                        .getTag(R.id.adapter_clike_listener_tag);
                if (downloadLstn == null)
                {
                    downloadLstn = new DownloadClickListener(index, item, 4);
                    holder.contactSetRingView.setOnClickListener(downloadLstn);
                    holder.contactSetRingView.setTag(R.id.adapter_clike_listener_tag, downloadLstn);
                }
                else
                {
                    downloadLstn.updateItem(index, item);
                    holder.contactSetRingView.setOnClickListener(downloadLstn);
                }

                DownloadClickListener downloadLstn2 = (DownloadClickListener) holder.setColorRingText
                        .getTag(R.id.adapter_clike_listener_tag);
                if (downloadLstn2 == null)
                {
                    downloadLstn2 = new DownloadClickListener(index, item, 1);
                    holder.setColorRingText.setOnClickListener(downloadLstn2);
                    holder.setColorRingText.setTag(R.id.adapter_clike_listener_tag, downloadLstn2);
                }
                else
                {
                    downloadLstn2.updateItem(index, item);
                    holder.setColorRingText.setOnClickListener(downloadLstn2);
                }

                DownloadClickListener downloadLstn3 = (DownloadClickListener) holder.storeRingText
                        .getTag(R.id.adapter_clike_listener_tag);
                if (downloadLstn3 == null)
                {
                    downloadLstn3 = new DownloadClickListener(index, item, 3);
                    holder.storeRingText.setOnClickListener(downloadLstn3);
                    holder.storeRingText.setTag(R.id.adapter_clike_listener_tag, downloadLstn3);
                }
                else
                {
                    downloadLstn3.updateItem(index, item);
                    holder.storeRingText.setOnClickListener(downloadLstn3);
                }

                DownloadClickListener downloadLstn4 = (DownloadClickListener) holder.setLocalRingText
                        .getTag(R.id.adapter_clike_listener_tag);
                if (downloadLstn4 == null)
                {
                    downloadLstn4 = new DownloadClickListener(index, item, 2);
                    holder.setLocalRingText.setOnClickListener(downloadLstn4);
                    holder.setLocalRingText.setTag(R.id.adapter_clike_listener_tag, downloadLstn4);
                }
                else
                {
                    downloadLstn4.updateItem(index, item);
                    holder.setLocalRingText.setOnClickListener(downloadLstn4);
                }
            }

            // The download view reports the value 0 in both layouts, and the download control
            // forwards to onClickDownloadCtrl.
            DownloadClickListener downloadLstn5 = (DownloadClickListener) holder.downloadView
                    .getTag(R.id.adapter_clike_listener_tag);
            if (downloadLstn5 == null)
            {
                downloadLstn5 = new DownloadClickListener(index, item, 0);
                holder.downloadView.setOnClickListener(downloadLstn5);
                holder.downloadView.setTag(R.id.adapter_clike_listener_tag, downloadLstn5);
            }
            else
            {
                downloadLstn5.updateItem(index, item);
                holder.downloadView.setOnClickListener(downloadLstn5);
            }

            DownloadCtrlClickListener downloadCtrlLstn = (DownloadCtrlClickListener) holder.downloadControl
                    .getTag(R.id.adapter_clike_listener_tag);
            if (downloadCtrlLstn == null)
            {
                downloadCtrlLstn = new DownloadCtrlClickListener(index, item);
                holder.downloadControl.setOnClickListener(downloadCtrlLstn);
                holder.downloadControl.setTag(R.id.adapter_clike_listener_tag, downloadCtrlLstn);
            }
            else
            {
                downloadCtrlLstn.updateItem(index, item);
                holder.downloadControl.setOnClickListener(downloadCtrlLstn);
            }
        }
        else
        {
            clearClickListeners(holder);
        }
    }

    /**
     * Removes the panel listeners so a closed row's hidden actions can't fire for a stale item;
     * title and play listeners are left in place so every row can still be opened and played.
     */
    private void clearClickListeners(ViewHolder holder)
    {
        if (holder != null)
        {
            holder.menuLayout.setOnClickListener(null);
            holder.setColorRingText.setOnClickListener(null);
            holder.downloadView.setOnClickListener(null);
            holder.setLocalRingText.setOnClickListener(null);
            holder.storeRingText.setOnClickListener(null);
            holder.enjoyContainer.setOnClickListener(null);

            holder.downloadProgressLayout.setOnClickListener(null);
            holder.downloadControl.setOnClickListener(null);
            // The progress text is null-checked here, while other holder views are used directly.
            if (holder.downloadProgressText != null)
            {
                holder.downloadProgressText.setOnClickListener(null);
            }
        }
    }

    /**
     * Used for rows that are not open. The index replaces the play button, and the panel is
     * hidden; only the row that was open before the last change gets the collapse animation on
     * Android 4.0 and later.
     */
    private void updatePanelVisibility(ViewHolder holder, int position)
    {
        togglePlayOrIndex(holder, true);
        if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // previousOpenPosition goes back to -1 after the animation starts, so later rebinds of
            // this row don't animate again.
            if (position == previousOpenPosition)
            {
                if (this.animateOnCollapse)
                {
                    CollapseAnimation animation = new CollapseAnimation(holder.panelLayout, 250);
                    holder.panelLayout.startAnimation(animation);
                    previousOpenPosition = -1;
                }
                else
                {
                    holder.panelLayout.setVisibility(View.GONE);
                    animateOnCollapse = true;
                }
            }
            else
            {
                holder.panelLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.panelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * rowState is adapter-wide and applies only to the open row; any value other than 0, 1 or 2
     * leaves the panel as the recycled view had it.
     */
    private void bindPanelByState(ViewHolder holder, RingResItem item, int index)
    {
        switch (rowState)
        {
        case 0:
        {
            showOpenPanel(holder, item, index);
            break;
        }
        case 1:
        {
            showDownloadingPanel(holder, item, index);
            break;
        }
        case 2:
        {
            showDownloadPausedPanel(holder, item, index);
            break;
        }
        default:
            break;
        }
    }

    /**
     * The index and the play button share one spot; true shows the index, false shows the play
     * button.
     */
    private void togglePlayOrIndex(ViewHolder holder, boolean showIndex)
    {
        if (showIndex)
        {
            holder.playButton.setVisibility(View.GONE);
            holder.indexText.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.indexText.setVisibility(View.GONE);
        }
    }

    /**
     * On Android 4.0 and later the panel expands with a 250 ms animation; on older versions its
     * bottom margin is set to 0 instead. The menu is shown and the download views hidden, and the
     * color-ring tip popup is anchored to the color-ring text only when store actions are on.
     */
    private void showOpenPanel(ViewHolder holder, RingResItem item, int index)
    {
        if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            ExpandAnimation animation = new ExpandAnimation(holder.panelLayout, 250);
            holder.panelLayout.startAnimation(animation);
        }
        else
        {
            ((LinearLayout.LayoutParams) holder.panelLayout.getLayoutParams()).bottomMargin = 0;
        }
        togglePlayOrIndex(holder, false);
        holder.panelLayout.setVisibility(View.VISIBLE);
        holder.menuLayout.setVisibility(View.VISIBLE);
        holder.downloadLayout.setVisibility(View.GONE);
        holder.downloadProgressLayout.setVisibility(View.GONE);
        if (isOpenedItem(index) && item != null && showStoreActions)
        {
            TipPopupHelper.showColorRingTipOnLayout(context, holder.setColorRingText, holder.setColorRingText, true);
        }
    }
    
    private boolean canSetColorRing(RingResItem item)
    {
    	return AdapterStrategy.getInstance().canSetColorRing(item);
    }

    /**
     * Draws the panel from the stored downloadProgress and downloadMax, so a rebind during a
     * download shows the last reported values; the control shows the pause image.
     */
    private void showDownloadingPanel(ViewHolder holder, RingResItem item, int index)
    {
        ((LinearLayout.LayoutParams) holder.panelLayout.getLayoutParams()).bottomMargin = 0;
        holder.panelLayout.setVisibility(View.VISIBLE);
        holder.menuLayout.setVisibility(View.GONE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.downloadProgressLayout.setVisibility(View.VISIBLE);

        holder.downloadProgressText.setText(ProgressFormatter.formatProgress(downloadProgress, downloadMax));
        holder.downloadProgressBar.setMax(downloadMax);
        holder.downloadProgressBar.setProgress(downloadProgress);
        holder.downloadControl.setImageResource(R.drawable.btn_download_control_pause);
    }

    /**
     * Only the control image changes to the start image; the progress text and bar keep the values
     * they were last given.
     */
    private void showDownloadPausedPanel(ViewHolder holder, RingResItem item, int index)
    {
        ((LinearLayout.LayoutParams) holder.panelLayout.getLayoutParams()).bottomMargin = 0;
        holder.panelLayout.setVisibility(View.VISIBLE);
        holder.menuLayout.setVisibility(View.GONE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.downloadProgressLayout.setVisibility(View.VISIBLE);

        holder.downloadControl.setImageResource(R.drawable.btn_download_control_start);
    }

    /**
     * True only when position is the open one and the provider's current tag is this adapter's tag
     * by reference; categoryTagProvider must be non-null.
     */
    private boolean isOpenedItem(int position)
    {
        Object openningCategoryTag = categoryTagProvider.getOpenningCategoryTag();
        return position == openPosition && openningCategoryTag == categoryTag;
    }

    /**
     * Returns Build.VERSION.SDK_INT, or 0 if reading it does not finish normally.
     */
    public static int getSdkVersion()
    {
        int sdkVersion = 0;
        try
        {
            sdkVersion = Build.VERSION.SDK_INT;
        }
        catch (NumberFormatException e)
        {
        }

        return sdkVersion;
    }

    public String getQueryKeyword()
    {
        return queryKeyword;
    }

    /**
     * Keeps the old open position so its row can collapse with animation, then rebinds every
     * visible row.
     */
    public void setOpenPosition(int openPosition)
    {
        previousOpenPosition = this.openPosition;
        this.openPosition = openPosition;
        notifyDataSetChanged();
    }

    /**
     * A report of 0 is dropped once positive progress has been stored: stored 40 then progress 0
     * is ignored, while stored 0 then progress 0 is accepted. Accepted values update the open
     * row's views directly, without notifyDataSetChanged; nothing changes on screen when no row is
     * open, the row is off screen, or its view has no holder.
     */
    public void updateDownloadProgress(int progress, int max)
    {
        if (progress > 0 || downloadProgress <= 0)
        {
            downloadProgress = progress;
            downloadMax = max;

            if (openPosition >= 0)
            {
                View childView = getChildViewAtPosition(openPosition, listView);
                if (childView != null)
                {
                    ViewHolder holder = (ViewHolder) childView.getTag();
                    if (holder != null)
                    {
                        holder.downloadProgressText.setText(ProgressFormatter.formatProgress(downloadProgress, downloadMax));
                        holder.downloadProgressBar.setMax(max);
                        holder.downloadProgressBar.setProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * Only stores the item; the play button changes on the next rebind.
     */
    public void setPlayingItem(PlayableItem playingItem)
    {
        this.playingItem = playingItem;
    }

    /**
     * Pass false to swap the list without a rebind, for example when the caller refreshes the list
     * itself.
     */
    public void updateItems(List<RingResItem> items, boolean changeAdapter)
    {
        this.items = items;
        if (changeAdapter)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * previousOpenPosition is left unchanged, so on the rebind the row at that position hides its
     * panel without animation and restores the flag.
     */
    public void closeOpenItem()
    {
        animateOnCollapse = false;
        openPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Marks the row as playing and, if it isn't already open, opens it with rowState reset to 0 so
     * its panel shows the menu. It always rebinds, so the play button updates even when the open
     * row stays the same.
     */
    public void setSelectedPosition(int index)
    {
        this.playingPosition = index;
        if (openPosition != index)
        {
            previousOpenPosition = openPosition;
            openPosition = index;
            rowState = 0;
        }
        notifyDataSetChanged();
    }

    public int getOpenPosition()
    {
        return openPosition;
    }

    /**
     * Rebinds only when the state actually changes, so repeated calls with the same state cost
     * nothing.
     */
    public void setRowState(int state)
    {
        if (rowState != state)
        {
            rowState = state;
            notifyDataSetChanged();
        }
    }

    public int getRowState()
    {
        return rowState;
    }

    /**
     * Doesn't touch any view; after this, the next updateDownloadProgress call is accepted
     * whatever its value.
     */
    public void resetProgress()
    {
        downloadProgress = 0;
        downloadMax = 0;
    }

    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int location)
    {
        return items.get(location);
    }

    @Override
    public long getItemId(int id)
    {
        // The position itself serves as the id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View contentView;
        ViewHolder holder;
        // A recycled view without a holder tag is not reused and a fresh row is inflated instead.
        if (convertView == null || convertView.getTag() == null)
        {
            contentView = inflater.inflate(R.layout.ringitem, null);
            holder = createViewHolder(contentView);
            contentView.setTag(holder);
        }
        else
        {
            contentView = convertView;
            holder = (ViewHolder) contentView.getTag();
        }

        RingResItem item = items.get(position);

        // The first three rows by raw position get the red index color and all others gray.
        switch (position)
        {
        case 0:
        case 1:
        case 2:
            holder.indexText.setTextColor(redTextColor);
            break;
        default:
            holder.indexText.setTextColor(grayTextColor);
        }

        // When adapterADSize is positive, the number shown comes from getStrategyIncreasePosition
        // instead of the raw position, still one-based.
        if(adapterADSize > 0){
  	      holder.indexText.setText(String.valueOf(getStrategyIncreasePosition(position) + 1));  
  	    }else{
  	      holder.indexText.setText(String.valueOf(position + 1));  
  	    }

        // Raw position 999 and above, for example the row numbered 1000 when no offset applies,
        // gets the smaller 12sp text so four digits fit.
        if (position >= 999)
        {
            holder.indexText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        else
        {
            holder.indexText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // Listeners are bound before content so they point at this position and item even when the
        // view is recycled.
        bindClickListeners(item, position, holder, contentView);
        holder.singerText.setText(formatSingerAndDesc(item.mSinger, item.mRingResDesc));
        if (showStoreActions)
        {
        	holder.titleText.setTextWithFlag(item.getTitle(), getStrategyIndex(item));
        }
        else
        {
        	holder.titleText.setTextWithFlag(item.getTitle(), 0);
        }
        
        PlayerService service = null;
        int status = 0;
        boolean loading = false;
        // The player service is asked only for the playing row, and only while playingItem is set;
        // every other row falls through with status 0 and not loading.
        if (playingItem != null && playingPosition == position)
        {
            service = MyApplication.getInstance().ensurePlayerService();
            if (service != null)
            {
                PlayableItem playingItem = service.getCurrentItem();
                PlayState playState = service.getPlayState();
                // Identity comparison: the row shows playing or loading only when the service's
                // current item is the same object given to setPlayingItem.
                boolean isCurrentItem = (this.playingItem == playingItem);
                status = isCurrentItem && playState == PlayState.PLAYING ? 1 : 0;
                loading = isCurrentItem && (playState == PlayState.PREPARE || playState == PlayState.OPENING);
                // Local items never show the loading state, even while the player is preparing or
                // opening.
                if (playingItem instanceof LocalPlayableItem)
                    loading = false;
            }
        }

        if (status == 1)
        {
            holder.playButton.setPlayStatusIcon(R.drawable.btn_play_stop);
            // Reads the player's progress for the button's progress display while this row is
            // playing.
            int playPosition = PlayerHelper.getInstance(null).getPlayProgress();

            holder.playButton.showProgress(playPosition);
        }
        else
        {

            if (loading)
                holder.playButton.showLoading();
            else
                holder.playButton.setPlayStatusIcon(R.drawable.btn_play_start);
        }

        holder.playButton.setPauseBgImg(R.drawable.btn_play_stop);

        // The open row gets the panel for rowState; every other row gets its panel hidden, with
        // animation for the row that just closed.
        if (isOpenedItem(position))
        {
            bindPanelByState(holder, item, position);
        }
        else
        {
            updatePanelVisibility(holder, position);
        }
        
        String mainActionText;
        Drawable alarmDrawable;
        Drawable smsDrawable;
        Drawable callDrawable;
        String alarmText;
        String callText;
        // Two label sets: with store actions the container shows the like count and the color-ring
        // label includes the DIY count when it isn't blank or "0"; without them the contact view
        // is shown and fixed labels and icons are used.
        if (showStoreActions)
        {
        	String str = CountFormatter.formatCount(item.getLikeCount());
            holder.enjoyCountText.setText(str);
            holder.enjoyContainer.setVisibility(View.VISIBLE);
            holder.contactSetRingView.setVisibility(View.GONE);
            if (TextUtil.isBlank(item.mDiyRingCount) || "0".equals(item.mDiyRingCount))
            {
                mainActionText = context.getResources().getString(R.string.work_menu_colorring);
                
            }
            else
            {
                // Example: a DIY count string goes through CountFormatter and is put into the
                // color-ring format string in place of its first argument.
                mainActionText = String.format(diyRingCountFormat, CountFormatter.formatCount(item.mDiyRingCount));
            }
            
            // The like state selects both the heart image and the icon on the store text, so both
            // change together.
            if (item.isLike())
            {
                holder.enjoyImage.setImageResource(R.drawable.like_true);
                alarmDrawable = context.getResources().getDrawable(R.drawable.btn_setwork_store_true);
            }
            else
            {
                holder.enjoyImage.setImageResource(R.drawable.like_false);
                alarmDrawable = context.getResources().getDrawable(R.drawable.btn_setwork_store_false);
            }
            
            callDrawable = context.getResources().getDrawable(R.drawable.btn_setwork_localring);
            smsDrawable = context.getResources().getDrawable(R.drawable.btn_setwork_colorring);
            alarmText = "\u6536\u85cf";
            callText = "\u8bbe\u94c3\u58f0";
        }
        else
        {
        	holder.enjoyContainer.setVisibility(View.GONE);
            holder.contactSetRingView.setVisibility(View.VISIBLE);
            alarmText = "\u95f9\u94c3";
            callText = "\u77ed\u4fe1";
            mainActionText = "\u6765\u7535";
            alarmDrawable = context.getResources().getDrawable(R.drawable.set_localring_dialog_alarm_48);
            callDrawable = context.getResources().getDrawable(R.drawable.set_localring_dialog_sms_48);
            smsDrawable = context.getResources().getDrawable(R.drawable.set_localring_dialog_ring_48);
        }
        
        // Each text view gets its icon drawn above the text with the drawable's own bounds, and
        // then its label.
        holder.storeRingText.setCompoundDrawablesWithIntrinsicBounds(null, alarmDrawable, null, null);
        holder.setLocalRingText.setCompoundDrawablesWithIntrinsicBounds(null, callDrawable, null, null);
        holder.setColorRingText.setCompoundDrawablesWithIntrinsicBounds(null, smsDrawable, null, null);

        holder.storeRingText.setText(alarmText);
        holder.setLocalRingText.setText(callText);
        holder.setColorRingText.setText(mainActionText);

        return contentView;
    }

    /**
     * Used only to make the row root clickable.
     */
    private static class NoOpClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
        }
    }

    /**
     * Holds a mutable position and item so one listener per view can be re-pointed on each bind
     * rather than created again.
     */
    private abstract class BaseClickListener implements View.OnClickListener
    {

        protected int position;
        protected RingResItem item;

        public BaseClickListener(int position, RingResItem item)
        {
            this.position = position;
            this.item = item;
        }

        public void updateItem(int position, RingResItem item)
        {
            this.position = position;
            this.item = item;
        }

    }

    /**
     * Stored as the row root's tag; getView treats a view without it as not reusable.
     */
    private static final class ViewHolder
    {

        public View titleLayout;
        public TextView indexText;
        public PlayButton playButton;
        public TextView singerText;
        public MultiLineTextView titleText;
        public View panelLayout;
        public View menuLayout;

        public TextView setColorRingText;
        public View downloadView;
        public TextView storeRingText;
        public TextView setLocalRingText;
        public View contactSetRingView;
        
        public View enjoyContainer;
        public TextView enjoyCountText;
        public ImageView enjoyImage;

        public View downloadLayout;
        public View downloadProgressLayout;
        public ImageView downloadControl;
        public TextView downloadProgressText;
        public ProgressBar downloadProgressBar;
    }

    /**
     * Forwards play taps for the row it was last bound to.
     */
    private class PlayClickListener extends BaseClickListener
    {
        public PlayClickListener(int position, RingResItem item)
        {
            super(position, item);
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                listener.onClickPlay(RingItemAdapter.this, position, item, categoryTag);
            }
        }

    }

    /**
     * Forwards taps on the title area; it calls onClickOpen and may also call onClickPlay.
     */
    private class OpenItemClickListener extends BaseClickListener
    {
        public OpenItemClickListener(int position, RingResItem item)
        {
            super(position, item);
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                // Clicking the already opened row only toggles it, unless the player asks to play again
                if (openPosition == -1 || PlayerHelper.shouldPlayOnReopen() || openPosition != position)
                {
                    // Open is reported before play, so the caller can update the open row before
                    // starting playback.
                    listener.onClickOpen(RingItemAdapter.this, position, item, categoryTag);
                    listener.onClickPlay(RingItemAdapter.this, position, item, categoryTag);
                }
                else
                {
                    listener.onClickOpen(RingItemAdapter.this, position, item, categoryTag);

                }
            }
        }

    }

    /**
     * Bound only in the store-actions layout and only when the strategy allows a color ring for
     * the item.
     */
    private class SetColorRingClickListener extends BaseClickListener
    {
        public SetColorRingClickListener(int position, RingResItem item)
        {
            super(position, item);
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                listener.onClickSetColorRing(RingItemAdapter.this, position, item, categoryTag);
            }
        }
    }

    /**
     * The integer passed in at construction is reported unchanged on every tap; updateItem changes
     * position and item but never this value.
     */
    private class DownloadClickListener extends BaseClickListener
    {

        private int downloadType = -1;

        public DownloadClickListener(int position, RingResItem item, int downloadType)
        {
            super(position, item);
            this.downloadType = downloadType;
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                listener.onClickDownload(RingItemAdapter.this, position, item, categoryTag, downloadType);
            }
        }

    }

    /**
     * Shared by the enjoy container and the store text in the store-actions layout.
     */
    private class StoreClickListener extends BaseClickListener
    {
        public StoreClickListener(int position, RingResItem item)
        {
            super(position, item);
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                listener.onClickStore(RingItemAdapter.this, position, item, categoryTag);
            }
        }

    }

    /**
     * Used for the open row's download control, whose image shows pause or start depending on
     * rowState.
     */
    private class DownloadCtrlClickListener extends BaseClickListener
    {

        public DownloadCtrlClickListener(int position, RingResItem item)
        {
            super(position, item);
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                listener.onClickDownloadCtrl(RingItemAdapter.this, position, item, categoryTag);
            }
        }
    }

}
