/*
 * Binds a list of FriendsDymInfo works to rows of a ListView, where at most one row,
 * expandedPosition, is expanded to show an action panel. The expanded row shows either the action
 * menu or a download panel, chosen by itemState (0 menu, 1 downloading, 2 paused), and collapsed
 * rows show their index instead of the play button. Every click is forwarded to a
 * WorkActionListener with the row's position and item. The handler objects are cached in view tags
 * and rebound on each getView, so recycled rows never keep another row's data. Callers move the
 * expanded row with setExpandedPosition, which also sets playPosition and resets itemState to 0,
 * then push state changes through setItemState and updateDownloadProgress.
 */
package com.iflytek.ui.viewentity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.control.CollapseAnimation;
import com.iflytek.control.ExpandAnimation;
import com.iflytek.control.MultiLineTextView;
import com.iflytek.control.PlayButton;
import com.iflytek.control.stickylistheaders.StickyListHeadersAdapter;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.CountFormatter;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.ProgressFormatter;
import com.iflytek.ui.helper.TipPopupHelper;
import com.iflytek.utility.TextUtil;

import java.util.List;

/**
 * The row layout, the holder, and the cached listeners all assume a single layout type. No
 * view-type methods are overridden, so every recycled convertView comes from my_work_item_layout.
 */
public class WorkListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Callbacks from the row widgets, each given the adapter position and the item that were bound
     * when the row was last drawn. onClickDownload gets ring true from the download button and
     * false from the local-ring button.
     */
    public interface WorkActionListener {
        void onClickOpen(int position, FriendsDymInfo info);

        void onClickPlay(int position, FriendsDymInfo info);

        void onClickSetColorRing(int position, FriendsDymInfo info);

        void onClickDelete(int position, FriendsDymInfo info);

        void onClickDownload(int position, FriendsDymInfo info, boolean ring);

        void onClickLike(int position, FriendsDymInfo info);

        void onClickDownloadCtrl(int position, FriendsDymInfo info);
    }

    /**
     * The caller's list is kept and read as it is. A null list gives a count of 0, so getView and
     * getItem are never reached.
     */
    private List<FriendsDymInfo> works;

    private LayoutInflater inflater;

    /**
     * Compared by reference with PlayerService's current item in getView, so it must be the same
     * instance that was handed to the player.
     */
    private PlayableItem playingItem;
    /**
     * Row whose play button may show progress or loading; -1 means none. It can differ from
     * expandedPosition when set through setPlayPosition or changeExpandedPosition.
     */
    private int playPosition = -1;
    /**
     * Only the row at this position gets the business panel, the menu listeners and the play
     * button; -1 means no row is expanded.
     */
    private int expandedPosition = -1;
    private Context context;
    /**
     * downloadProgress and downloadTotal are one pair shared by the whole adapter. They describe
     * whichever row is expanded and are shown only when itemState is 1.
     */
    private int downloadProgress = 0;
    private int downloadTotal = 0;

    /**
     * When true and viewMode is 0, every item is treated as a colour ring, both in getItemType and
     * in canSetColorRing.
     */
    private boolean showColorRing = false;

    // 0:表示播放中的状态 1:下载中的状态 2: 下载暂停的状态
    private int itemState;
    /**
     * A format string with one placeholder for the formatted DIY ring count. It is loaded once in
     * the constructor, as is colorRingLabel below.
     */
    private String colorRingCountLabel;
    private String colorRingLabel;
    private ListView listView;
    private boolean showDelete;
    private boolean showAuthor;
    /**
     * A value of 1 switches the delete and store labels to the alternate text in createViewHolder
     * and always shows the liked icons. A value of 0, together with showColorRing, forces
     * colour-ring handling.
     */
    private int viewMode = -1;// -1: 只保证不是收藏
    /**
     * The row that should play the collapse animation on its next bind. hidePanel resets it to -1
     * after starting the animation, so the collapse runs only once.
     */
    private int previousExpandedPosition = -1;

    private WorkActionListener listener;

    /**
     * viewMode is filled from bussinessId. Rows start with no expansion, no playing row and
     * itemState 0.
     */
    public WorkListAdapter(Context context, List<FriendsDymInfo> works, ListView listView,
            boolean showDelete, int viewMode, boolean showAuthor, int bussinessId, boolean needColorRing,  WorkActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.works = works;
        this.context = context;
        this.showColorRing = needColorRing;
        this.listener = listener;
        this.listView = listView;
        this.itemState = 0;
        this.showDelete = showDelete;
        this.showAuthor = showAuthor;
        this.viewMode = bussinessId;
        colorRingCountLabel = this.context.getResources().getString(
                R.string.work_menu_colorring_with_nub);
        colorRingLabel = this.context.getResources().getString(R.string.work_menu_colorring);
    }

    /**
     * Picks the flag drawn beside the title. Forced colour ring (showColorRing and viewMode 0)
     * gives 1, a cool-ring resource gives 1, an item that canSetColorRing allows gives 2, and
     * anything else gives 0. For example, showColorRing false, not a cool ring, and the operator
     * allows it gives 2.
     */
    private int getItemType(FriendsDymInfo info) {
        if (showColorRing && viewMode == 0) {
            return 1;
        } else if (info.isCoolRingRes()) {
            return 1;
        } else if (canSetColorRing(info)) {
            return 2;
        }

        return 0;
    }

    public int getItemState() {
        return itemState;
    }

    /**
     * The list is redrawn only on a real change, so repeated calls with the same state cost
     * nothing.
     */
    public void setItemState(int state) {
        if (this.itemState != state) {
            this.itemState = state;
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the shared download progress and refreshes the display. Without a ListView it redraws
     * the whole list. With one, it writes straight into the expanded row's holder and skips
     * notifyDataSetChanged.
     */
    public void updateDownloadProgress(int progress, int totalSize) {
        // 已有进度时忽略进度为 0 的回调
        if (progress > 0 || downloadProgress <= 0) {
            downloadProgress = progress;
            downloadTotal = totalSize;

            if (listView == null) {
                notifyDataSetChanged();
            } else {
                if (expandedPosition >= 0) {
                    // When the helper returns no view, such as a row scrolled off screen, nothing
                    // is drawn here. The stored values are applied by showDownloadingPanel on the
                    // row's next bind.
                    View view = RingItemAdapter.getChildViewAtPosition(expandedPosition, listView);
                    if (view != null) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        if (holder != null) {
                            holder.downloadProgressText.setText(ProgressFormatter.formatProgress(
                                    downloadProgress, downloadTotal));

                            // The bar is set from the arguments, which match the fields just
                            // stored. setMax comes before setProgress so the progress is measured
                            // against the new total.
                            holder.downloadProgressBar.setMax(totalSize);
                            holder.downloadProgressBar.setProgress(progress);

                        }
                    }
                }
            }
        }
    }

    /**
     * No redraw happens here; the item is used on the next getView pass.
     */
    public void setPlayingItem(PlayableItem preparePreViewItem) {
        this.playingItem = preparePreViewItem;
    }

    /**
     * Clears the shared progress without redrawing, so the visible bar keeps its values until the
     * next bind.
     */
    public void resetDownloadProgress() {
        downloadProgress = 0;
        downloadTotal = 0;
    }

    /**
     * Always records position as the playing row and redraws. Only a real change of row saves the
     * old row for the collapse animation and resets itemState to 0, so a newly expanded row opens
     * on the menu.
     */
    public void setExpandedPosition(int position) {
        // 记录真正的播放位置
        playPosition = position;
        if (expandedPosition != position) {
            previousExpandedPosition = expandedPosition;
            expandedPosition = position;
            itemState = 0;
        }
        notifyDataSetChanged();
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }

    /**
     * Moves only the play indicator. Expansion and itemState stay as they are.
     */
    public void setPlayPosition(int position) {
        playPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Unlike setExpandedPosition, this always overwrites previousExpandedPosition, even with the
     * same position, and leaves playPosition and itemState untouched.
     */
    public void changeExpandedPosition(final int position) {
        previousExpandedPosition = expandedPosition;
        expandedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.works == null ? 0 : this.works.size();
    }

    @Override
    public Object getItem(int position) {
        return this.works.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_work_item_layout, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 拦截整行的点击
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Position 999 shows index 1000, which has four digits, so positions from 999 on use 12sp
        // instead of 14sp to fit.
        if(position >= 999) {
            holder.index.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            holder.index.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        final FriendsDymInfo info = (FriendsDymInfo) getItem(position);

        if (info.isOnlyMeSee()) {
            holder.onlyMeVisible.setVisibility(View.VISIBLE);
        } else {
            holder.onlyMeVisible.setVisibility(View.GONE);
        }

        // The shown index is one-based: position 0 shows 1.
        holder.index.setText(String.valueOf(position + 1));

        // Runs before the expand branch below, which clears the menu listeners again on collapsed
        // rows.
        bindClickListeners(holder, convertView, position, info);

        if (showDelete) {
            holder.setDeleteText.setVisibility(View.VISIBLE);
        } else {
            holder.setDeleteText.setVisibility(View.GONE);
        }

        {
            int type = getItemType(info);
            holder.title.setTextWithFlag(info.getTitle(), type);
        }

        boolean isPlaying = false;
        boolean isPreparing = false;
        // Only the playPosition row asks the player for its state. Every other row falls through
        // to the idle play icon.
        if (playPosition == position && playingItem != null) {
            PlayerService service = MyApplication.getInstance().ensurePlayerService();
            if (service != null) {
                PlayState state = service.getPlayState();
                PlayableItem currentItem = service.getCurrentItem();
                // Both flags require the player's current item to be the same instance as
                // playingItem. PREPARE and OPENING both count as preparing.
                isPlaying = state == PlayState.PLAYING && currentItem == playingItem;
                // 正在准备
                isPreparing = (state == PlayState.PREPARE || state == PlayState.OPENING)
                        && currentItem == playingItem;
                // 本地条目不显示准备状态
                isPreparing = isPreparing ? !(service.getCurrentItem() instanceof LocalPlayableItem)
                        : isPreparing;
            }
        }

        if (isPlaying) {
            // Progress comes from PlayerHelper rather than the service, and is passed to the
            // button as is.
            int playDuration = PlayerHelper.getInstance(null).getPlayProgress();
            holder.playButton.showProgress(playDuration);
        } else if (isPreparing) {
            holder.playButton.showLoading();
        } else {
            holder.playButton.setPlayStatusIcon(R.drawable.btn_play_start);
        }
        // Set on every bind, whatever the play state.
        holder.playButton.setPauseBgImg(R.drawable.btn_play_stop);
        // The expanded row gets its panel by itemState, the play button instead of the index, and
        // the download-control handler. Other rows hide the panel, show the index and lose the
        // menu handlers.
        if (position == expandedPosition) {
            showPanelByState(holder, info, position);

            updatePlayIndexVisibility(holder, false);

            bindDownloadControlListener(holder, info, position);
        } else {
            hidePanel(holder, position);

            updatePlayIndexVisibility(holder, true);

            clearClickListeners(holder);
        }

        // A blank or "0" count shows the plain label. Any other value is formatted and put into
        // the count label; for example, "25" goes through CountFormatter.formatCount and is placed
        // in the placeholder.
        if (TextUtil.isBlank(info.mDiyRingCount) || "0".equals(info.mDiyRingCount)) {
            holder.setColorRingText.setText(colorRingLabel);
        } else {
            holder.setColorRingText.setText(String.format(colorRingCountLabel,
                    CountFormatter.formatCount(info.mDiyRingCount)));
        }

        bindAuthor(holder, info);

        // The like count and the like icon are set for every row, expanded or not.
        String storeCount = CountFormatter.formatCount(info.mStoreCount);
        holder.enjoyCount.setText(storeCount);

        Drawable drawable = null;
        // Mode 1 always shows the liked icons. Otherwise the icons follow info.isLike().
        if (viewMode == 1) {
            holder.enjoyImage.setImageResource(R.drawable.like_true);
            drawable = context.getResources().getDrawable(R.drawable.btn_setwork_store_true);
        } else if (info.isLike()) {
            holder.enjoyImage.setImageResource(R.drawable.like_true);
            drawable = context.getResources().getDrawable(R.drawable.btn_setwork_store_true);
        } else {
            holder.enjoyImage.setImageResource(R.drawable.like_false);
            drawable = context.getResources().getDrawable(R.drawable.btn_setwork_store_false);
        }

        // The store icon is drawn above the storeRing text.
        holder.storeRing.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        return convertView;
    }

    /**
     * Runs once per inflated view. The delete and store labels are fixed here from viewMode, so a
     * later change to viewMode does not relabel views that already exist.
     */
    private ViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();

        holder.titleLayout = convertView.findViewById(R.id.ringitem_title_layout);
        holder.playButton = (PlayButton) convertView.findViewById(R.id.ringitem_play_btn);
        holder.index = (TextView) convertView.findViewById(R.id.ringitem_index);
        holder.singer = (TextView) convertView.findViewById(R.id.ringitem_singer);
        holder.title = (MultiLineTextView) convertView.findViewById(R.id.ringitem_title);
        holder.onlyMeVisible = convertView.findViewById(R.id.only_me_visible);

        holder.businessLayout = convertView.findViewById(R.id.work_business_layout);

        holder.menuLayout = convertView.findViewById(R.id.work_menu_layout);
        holder.setColorRingText = (TextView) convertView.findViewById(R.id.work_set_colorring);
        holder.setDeleteText = (TextView) convertView.findViewById(R.id.work_set_delete);
        holder.downloadRing = convertView.findViewById(R.id.work_download_ring);
        holder.storeRing = (TextView) convertView.findViewById(R.id.work_store_ring);
        holder.setLocalRing = convertView.findViewById(R.id.work_set_localring);

        holder.enjoyImageContainer = convertView.findViewById(R.id.ringitem_enjoy_image_container);
        holder.enjoyCount = (TextView) convertView.findViewById(R.id.enjoy_count);
        holder.enjoyImage = (ImageView) convertView.findViewById(R.id.enjoy_image);

        if (viewMode == 1) {
            holder.setDeleteText.setText("取消收藏");
            holder.storeRing.setText("取消收藏");
        } else {
            holder.setDeleteText.setText("删除");
            holder.storeRing.setText("收藏");
        }

        holder.downloadLayout = convertView.findViewById(R.id.work_download_layout);
        holder.downloadProgressLayout = convertView
                .findViewById(R.id.work_downloadprogress_layout);

        holder.downloadControl = (ImageView) convertView.findViewById(R.id.work_download_control);
        holder.downloadProgressText = (TextView) convertView
                .findViewById(R.id.work_download_progress_text);
        holder.downloadProgressBar = (ProgressBar) convertView
                .findViewById(R.id.work_download_progressdlg_pb);

        return holder;
    }

    /**
     * A blank author becomes "" and a non-blank desc is appended after " · ". For example, ("A",
     * "x") gives "A · x", ("", "x") gives " · x", and ("A", null) gives "A".
     */
    private String formatAuthorDesc(String author, String desc) {
        if (TextUtil.isBlank(author)) {
            author = "";
        }

        if (!TextUtil.isBlank(desc)) {
            return String.format("%1$s · %2$s", author, desc);
        }

        return author;
    }

    /**
     * Detaches only the expanded-panel handlers. The title, play button and like container keep
     * the listeners set in bindClickListeners.
     */
    private void clearClickListeners(ViewHolder holder) {
        holder.menuLayout.setOnClickListener(null);
        holder.setColorRingText.setOnClickListener(null);
        holder.downloadRing.setOnClickListener(null);
        holder.storeRing.setOnClickListener(null);
        holder.setLocalRing.setOnClickListener(null);
        holder.setDeleteText.setOnClickListener(null);
        holder.downloadProgressLayout.setOnClickListener(null);
        holder.downloadControl.setOnClickListener(null);
        holder.downloadProgressText.setOnClickListener(null);
    }

    /**
     * Only the row recorded as previously expanded animates shut over 250 ms. Any other collapsed
     * row is hidden at once.
     */
    private void hidePanel(ViewHolder holder, int position) {

        if (position == previousExpandedPosition) {
            CollapseAnimation collapseAni = new CollapseAnimation(holder.businessLayout, 250);
            holder.businessLayout.startAnimation(collapseAni);
            previousExpandedPosition = -1;
        } else {
            holder.businessLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the listener cached in each view's tag, rebinding it to this position and item, and
     * creates one only on first use. The title, play and like listeners are always attached. Panel
     * listeners are attached only for the expanded row.
     */
    private void bindClickListeners(ViewHolder holder, View convertView, int position,
            FriendsDymInfo info) {
        OpenClickListener openListener = (OpenClickListener) holder.titleLayout
                .getTag(R.id.adapter_clike_listener_tag);
        if (openListener == null) {
            openListener = new OpenClickListener(position, info);
            holder.titleLayout.setOnClickListener(openListener);
            holder.titleLayout.setTag(R.id.adapter_clike_listener_tag, openListener);
        } else {
            openListener.bind(position, info);
            holder.titleLayout.setOnClickListener(openListener);
        }

        PlayClickListener playListener = (PlayClickListener) holder.playButton
                .getTag(R.id.adapter_clike_listener_tag);
        if (playListener == null) {
            playListener = new PlayClickListener(position, info);
            holder.playButton.setTag(R.id.adapter_clike_listener_tag, playListener);
        } else {
            playListener.bind(position, info);
        }

        holder.playButton.setOnClickListener(playListener);

        LikeClickListener likeListener = (LikeClickListener) holder.enjoyImageContainer
                .getTag(R.id.adapter_clike_listener_tag);
        if (likeListener == null) {
            likeListener = new LikeClickListener(position, info);
            holder.enjoyImageContainer.setOnClickListener(likeListener);
            holder.enjoyImageContainer.setTag(R.id.adapter_clike_listener_tag, likeListener);
        } else {
            likeListener.bind(position, info);
            holder.enjoyImageContainer.setOnClickListener(likeListener);
        }

        // Collapsed rows and a missing listener leave the panel actions with no handler, so a
        // recycled view cannot fire for the wrong item.
        if (expandedPosition < 0 || position != expandedPosition || position < 0
                || listener == null) {
            clearClickListeners(holder);
            return;
        }

        // The colour-ring button is shown only when canSetColorRing allows it. When it is hidden,
        // the old handler stays attached but cannot be tapped.
        if (canSetColorRing(info)) {
            SetColorRingClickListener setColorRingListener = (SetColorRingClickListener) holder.setColorRingText
                    .getTag(R.id.adapter_clike_listener_tag);
            if (setColorRingListener == null) {
                setColorRingListener = new SetColorRingClickListener(position, info);
                holder.setColorRingText.setTag(R.id.adapter_clike_listener_tag,
                        setColorRingListener);
            } else {
                setColorRingListener.bind(position, info);
            }

            holder.setColorRingText.setOnClickListener(setColorRingListener);
            holder.setColorRingText.setVisibility(View.VISIBLE);
        } else {
            holder.setColorRingText.setVisibility(View.GONE);
        }

        // The two DownloadClickListener instances differ only in the ring flag chosen at creation.
        // bind never changes that flag, so each view keeps its own kind.
        DownloadClickListener clickListener = (DownloadClickListener) holder.downloadRing
                .getTag(R.id.adapter_clike_listener_tag);
        if (clickListener == null) {
            clickListener = new DownloadClickListener(position, info, true);
            holder.downloadRing.setOnClickListener(clickListener);
            holder.downloadRing.setTag(R.id.adapter_clike_listener_tag, clickListener);
        } else {
            clickListener.bind(position, info);
            holder.downloadRing.setOnClickListener(clickListener);
        }

        DownloadClickListener clikeLocalListener = (DownloadClickListener) holder.setLocalRing
                .getTag(R.id.adapter_clike_listener_tag);
        if (clikeLocalListener == null) {
            clikeLocalListener = new DownloadClickListener(position, info, false);
            holder.setLocalRing.setOnClickListener(clikeLocalListener);
            holder.setLocalRing.setTag(R.id.adapter_clike_listener_tag, clikeLocalListener);
        } else {
            clikeLocalListener.bind(position, info);
            holder.setLocalRing.setOnClickListener(clikeLocalListener);
        }

        // The store button shares the like callback with the enjoy container, through its own
        // cached listener instance.
        LikeClickListener likeLister = (LikeClickListener) holder.storeRing
                .getTag(R.id.adapter_clike_listener_tag);
        if (likeLister == null) {
            likeLister = new LikeClickListener(position, info);
            holder.storeRing.setOnClickListener(likeLister);
            holder.storeRing.setTag(R.id.adapter_clike_listener_tag, likeLister);
        } else {
            likeLister.bind(position, info);
            holder.storeRing.setOnClickListener(likeLister);
        }

        DeleteClickListener deleteListener = (DeleteClickListener) holder.setDeleteText
                .getTag(R.id.adapter_clike_listener_tag);
        if (deleteListener == null) {
            deleteListener = new DeleteClickListener(position, info);
            holder.setDeleteText.setOnClickListener(deleteListener);
            holder.setDeleteText.setTag(R.id.adapter_clike_listener_tag, deleteListener);
        } else {
            deleteListener.bind(position, info);
            holder.setDeleteText.setOnClickListener(deleteListener);
        }

        // Bound here and again by bindDownloadControlListener from getView. Both use the same tag,
        // so the second call only rebinds the same instance.
        DownloadCtrlClickListener downloadCtrlClickListener = (DownloadCtrlClickListener) holder.downloadControl
                .getTag(R.id.adapter_clike_listener_tag);
        if (downloadCtrlClickListener == null) {
            downloadCtrlClickListener = new DownloadCtrlClickListener(position, info);
            holder.downloadControl.setOnClickListener(downloadCtrlClickListener);
            holder.downloadControl.setTag(R.id.adapter_clike_listener_tag, downloadCtrlClickListener);
        } else {
            downloadCtrlClickListener.bind(position, info);
            holder.downloadControl.setOnClickListener(downloadCtrlClickListener);
        }
    }

    /**
     * For cool-ring items, a blank author is written back into info as "", which changes the
     * model. Both branches show the same formatted text, or make the row INVISIBLE so it keeps its
     * height.
     */
    private void bindAuthor(ViewHolder holder, FriendsDymInfo info) {

        if (info.isCoolRingRes()) {
            if (showAuthor == true) {
                if (TextUtil.isBlank(info.mWorkAuthor)) {
                    info.mWorkAuthor = "";
                }

                holder.singer.setText(formatAuthorDesc(info.mWorkAuthor, info.mRingDesc));
                holder.singer.setVisibility(View.VISIBLE);
            } else {
                holder.singer.setVisibility(View.INVISIBLE);
            }
        } else {
            if (showAuthor == true) {
                holder.singer.setText(formatAuthorDesc(info.mWorkAuthor, info.mRingDesc));
                holder.singer.setVisibility(View.VISIBLE);
            } else {
                holder.singer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called only for the expanded row. 0 shows the menu, 1 the live download progress, and 2 the
     * paused download.
     */
    private void showPanelByState(ViewHolder holder, FriendsDymInfo ring, int position) {
        switch (itemState) {
            case 0:
                showOpenPanel(holder, ring, position);
                break;

            case 1:
                showDownloadingPanel(holder, ring, position);
                break;

            case 2:
                showDownloadPausedPanel(holder, ring, position);
                break;
        }
    }

    /**
     * Collapsed rows show the index. The expanded row swaps it for the play button.
     */
    private void updatePlayIndexVisibility(ViewHolder holder, boolean showIndex) {
        if (showIndex) {
            holder.playButton.setVisibility(View.GONE);
            holder.index.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.index.setVisibility(View.GONE);
        }
    }

    /**
     * Ensures the pause and resume control of the expanded row reports this position and item.
     */
    private void bindDownloadControlListener(ViewHolder holder, FriendsDymInfo ring, int position) {
        DownloadCtrlClickListener downloadCtrlClickListener = (DownloadCtrlClickListener) holder.downloadControl
                .getTag(R.id.adapter_clike_listener_tag);
        if (downloadCtrlClickListener == null) {
            downloadCtrlClickListener = new DownloadCtrlClickListener(position, ring);
            holder.downloadControl.setOnClickListener(downloadCtrlClickListener);
            holder.downloadControl.setTag(R.id.adapter_clike_listener_tag, downloadCtrlClickListener);
        } else {
            downloadCtrlClickListener.bind(position, ring);
            holder.downloadControl.setOnClickListener(downloadCtrlClickListener);
        }
    }

    /**
     * Forced colour-ring mode returns true before any config lookup. Otherwise the operator is 0
     * unless a config exists and is logged in, and the item decides from that operator.
     */
    private boolean canSetColorRing(FriendsDymInfo info) {
        if (showColorRing && viewMode == 0)
        {// 彩铃界面
            return true;
        }

        int operator = 0;
        ConfigInfo mConfigInfo = AppConfigManager.getInstance().getConfigInfo();
        if (mConfigInfo != null && mConfigInfo.isLogin()) {
            operator = mConfigInfo.getOperator();
        }

        return info != null && info.isCanSetColorRing(operator);
    }

    /**
     * Starts a 250 ms expand animation on every bind in state 0, so each redraw of the expanded
     * row replays it. The menu is shown and both download layouts are hidden.
     */
    private void showOpenPanel(ViewHolder holder, FriendsDymInfo ring, int position) {
        ExpandAnimation expandAni = new ExpandAnimation(holder.businessLayout, 250);
        holder.businessLayout.startAnimation(expandAni);
        holder.businessLayout.setVisibility(View.VISIBLE);
        holder.menuLayout.setVisibility(View.VISIBLE);
        holder.downloadLayout.setVisibility(View.GONE);
        holder.downloadProgressLayout.setVisibility(View.GONE);

        // Callers only reach here for the expanded row, so the colour-ring tip is requested
        // whenever ring is non-null.
        if (isExpanded(position)) {
            if (ring != null) {
                TipPopupHelper.showColorRingTipOnLayout(context, holder.setColorRingText,
                        holder.setColorRingText, true);
            }
        }
    }

    /**
     * Uses the shared progress pair. For example, progress 40 with total 100 sets the bar's max to
     * 100 and its progress to 40, and the control shows the pause icon.
     */
    private void showDownloadingPanel(ViewHolder holder, FriendsDymInfo ring, int position) {
        holder.businessLayout.setVisibility(View.VISIBLE);
        holder.menuLayout.setVisibility(View.GONE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.downloadProgressLayout.setVisibility(View.VISIBLE);
        // 下载进度
        holder.downloadProgressText
                .setText(ProgressFormatter.formatProgress(downloadProgress, downloadTotal));
        holder.downloadProgressBar.setMax(downloadTotal);
        holder.downloadProgressBar.setProgress(downloadProgress);
        // 下载按钮
        holder.downloadControl.setImageResource(R.drawable.btn_download_control_pause);
    }

    /**
     * The progress text and bar are not touched, so they keep the values from the last downloading
     * bind or update.
     */
    private void showDownloadPausedPanel(ViewHolder holder, FriendsDymInfo ring, int position) {
        holder.businessLayout.setVisibility(View.VISIBLE);
        holder.menuLayout.setVisibility(View.GONE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.downloadProgressLayout.setVisibility(View.VISIBLE);
        // 下载按钮
        holder.downloadControl.setImageResource(R.drawable.btn_download_control_start);
    }

    /**
     * Compares only with expandedPosition, not with playPosition.
     */
    private boolean isExpanded(int position) {
        return position == expandedPosition;
    }

    /**
     * Stored as the convertView's tag in getView. updateDownloadProgress reads it back to patch a
     * visible row directly.
     */
    private static final class ViewHolder {
        public TextView index;
        public PlayButton playButton;
        public TextView singer;
        public MultiLineTextView title;
        public View titleLayout;

        public View onlyMeVisible;

        public View businessLayout;
        public View menuLayout;
        public TextView setColorRingText;
        public TextView setDeleteText;
        public TextView storeRing;
        public View downloadRing;
        public View setLocalRing;

        public View enjoyImageContainer;
        public TextView enjoyCount;
        public ImageView enjoyImage;

        public View downloadLayout;
        public View downloadProgressLayout;
        public ProgressBar downloadProgressBar;
        public ImageView downloadControl;
        public TextView downloadProgressText;
    }

    /**
     * Position and info are mutable, so a single instance per view can be rebound as rows are
     * recycled. The constructor delegates to bind, so both paths set the same fields.
     */
    private abstract class BaseClickListener implements View.OnClickListener {
        protected int position;
        protected FriendsDymInfo info;

        public BaseClickListener(int position, FriendsDymInfo info) {
            bind(position, info);
        }

        public void bind(int position, FriendsDymInfo info) {
            this.position = position;
            this.info = info;
        }
    }

    /**
     * Reopening the already expanded row, when PlayerHelper.shouldPlayOnReopen() is true, only
     * sends onClickOpen. In every other case, onClickOpen is followed by onClickPlay; for example,
     * tapping row 3 while row 5 is expanded sends both for row 3.
     */
    private class OpenClickListener extends BaseClickListener {
        public OpenClickListener(int position, FriendsDymInfo info) {
            super(position, info);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            if (expandedPosition != -1 && PlayerHelper.shouldPlayOnReopen()) {
                if (expandedPosition == position) {
                    listener.onClickOpen(position, info);
                    return;
                }

            }
            listener.onClickOpen(position, info);
            listener.onClickPlay(position, info);

        }
    }

    /**
     * Sends the bound row to onClickPlay and does nothing when no listener is set, like the other
     * forwarding listeners below.
     */
    private class PlayClickListener extends BaseClickListener {
        public PlayClickListener(int position, FriendsDymInfo info) {
            super(position, info);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickPlay(position, info);
            }
        }
    }

    private class SetColorRingClickListener extends BaseClickListener {
        public SetColorRingClickListener(int position, FriendsDymInfo info) {
            super(position, info);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickSetColorRing(position, info);
            }
        }
    }

    private class DeleteClickListener extends BaseClickListener {
        public DeleteClickListener(int position, FriendsDymInfo info) {
            super(position, info);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickDelete(position, info);
            }
        }
    }

    /**
     * ring true is used for the download button and false for the local-ring button, both created
     * in bindClickListeners.
     */
    private class DownloadClickListener extends BaseClickListener {
        private boolean downloadRing = false;

        public DownloadClickListener(int position, FriendsDymInfo info, boolean isRing) {
            super(position, info);
            downloadRing = isRing;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickDownload(position, info, downloadRing);
            }
        }
    }

    /**
     * Shared by the enjoy container on every row and by the store button on the expanded row.
     */
    private class LikeClickListener extends BaseClickListener {
        public LikeClickListener(int position, FriendsDymInfo info) {
            super(position, info);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickLike(position, info);
            }
        }
    }

    /**
     * Forwards taps on the expanded row's download control. What a tap means, pause or resume, is
     * left to the listener, which can read the adapter's itemState.
     */
    private class DownloadCtrlClickListener extends BaseClickListener {
        public DownloadCtrlClickListener(int position, FriendsDymInfo info) {
            super(position, info);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickDownloadCtrl(position, info);
            }
        }
    }
}
