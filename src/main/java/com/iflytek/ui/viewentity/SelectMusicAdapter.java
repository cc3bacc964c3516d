/*
 * Renders a list of audio entries, each row with a play button, a select control and a download
 * panel that can be shown or hidden, and forwards every click to OnPlayItemListener with the row
 * position and the resource type given at construction. getView binds each row from fields
 * inherited from the superclass: mPlayIndex picks the row that asks PlayerService for its state,
 * and mDownLoadingIndex and mDownLoadingState pick the row that shows the download panel and its
 * icon. updateDownloadProgress and setSelectionFast change only the visible row found through the
 * ListView, without a full refresh. replaceInfo and setSelection rebind through
 * notifyDataSetChanged.
 */
package com.iflytek.ui.viewentity;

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

import com.iflytek.control.CollapseAnimation;
import com.iflytek.control.ExpandAnimation;
import com.iflytek.control.MultiLineTextView;
import com.iflytek.control.PlayButton;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.ProgressFormatter;
import com.iflytek.ui.viewentity.adapter.AdapterStrategy;
import com.iflytek.utility.TextUtil;

import java.util.List;

@SuppressWarnings({"NonStaticInnerClassInSecureContext", "FieldCanBeLocal"})
public class SelectMusicAdapter extends SupportPlayerViewAdapter {
    // These values are not read here; the chosen one is only passed back with each listener
    // callback.
    public static final int DOWNLOAD_RES = 0;// 下载铃声资源
    public static final int MAKE_RES = 1;// 制作铃声资源
    public static final int LIKE_RES = 2;// 猜你喜爱
    public static final int LOCAL_RES = 3;// 本地铃声
    public static final int COLORRING_RES = 4;// 彩铃
    public static final int SEARCH_RES = 5;// 搜索结果
    public static final int LOCAL_DOWNLOAD_RES = 6;// 本地下载的铃声
    private List<? extends SelectAudioDataModel> mInfos = null;// 资源列表
    private OnPlayItemListener mListener = null;// 事件监听器
    private int mResType = DOWNLOAD_RES;// 资源类型
    // Only the value 0 lets initRingIconType return a non-zero icon type.
    private int mSetType;
    // -1 means no row is selected; setSelectionFast hides the select view on the old row before
    // showing it on the new one.
    private int mSelItem = -1;// 选定项
    private Context mContext = null;
    // Any layout set here must contain every view id that getView looks up, or the holder fields
    // are left null.
    private int mLayoutRes = R.layout.set_ringtone_item2;
    // Last accepted download progress; updateDownloadProgress uses it to drop a non-positive
    // update once progress has started, and resetProgress clears it.
    private int mCurSize;
    private int mTotalSize;
    // Used to find the on-screen row of the download in progress when progress arrives.
    private ListView mListView;

    public SelectMusicAdapter(Context ctx, List<? extends SelectAudioDataModel> infos, OnPlayItemListener callback,
                              int resType, int setType, ListView listView) {
        mContext = ctx;
        mInfos = infos;
        mListener = callback;
        mResType = resType;
        mSetType = setType;
        mListView = listView;
    }

    // Cuts the title at the first "_" plus app name, dropping everything after it, e.g. "Song_<app
    // name>_v2" becomes "Song"; a blank title becomes "".
    private String formatTitle(String title) {
        if (TextUtil.isBlank(title)) title = "";
        else {
            String append = "_" + mContext.getString(R.string.app_name);
            if (title.contains(append)) {
                title = title.substring(0, title.indexOf(append));
            }
        }
        return title;
    }

    /**
     * 获取系统sdk版本
     *
     * @return
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = android.os.Build.VERSION.SDK_INT;
        } catch (NumberFormatException ignored) {
        }
        return version;
    }

    /**
     * 获得AbListView中指定索引的子View
     *
     * @param position 项索引值
     * @param listView ListView对象
     * @return
     */
    public static View getChildView(int position, ListView listView) {
        // The first visible position counts header rows, so headers are subtracted to get the
        // child index: first visible 5 with 1 header gives start 4, and position 6 maps to child
        // 2. getChildAt returns null when the row is off screen.
        int start = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        return listView.getChildAt(position - start);
    }

    /**
     * 隐藏“缓存布局”
     *
     * @param holder
     * @param position 当前列表项
     */
    private void hideBILLayout(ViewHolder holder, int position) {
        // From API 14 the panel is animated with a duration argument of 250; below that, or for
        // any other row, it is simply hidden.
        if (getAndroidSDKVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (position == mDownLoadingIndex) {
                ExpandAnimation animation = new ExpandAnimation(holder.mDownloadView, 250);
                holder.mDownloadLayout.startAnimation(animation);
            } else {
                holder.mDownloadLayout.setVisibility(View.GONE);
            }
        } else {
            holder.mDownloadLayout.setVisibility(View.GONE);
        }
        // Progress widgets are reset to 0 of 100 so a recycled row does not keep another item's
        // progress.
        holder.mDownloadProgressBar.setMax(100);
        holder.mDownloadProgressBar.setProgress(0);
        holder.mDownloadProgressTV.setText(ProgressFormatter.formatProgress(0, 100));
        holder.mDownloadCtlIV.setImageResource(R.drawable.btn_download_control_start);
    }

    /**
     * 设置铃声类型图片
     *
     * @param info 铃声数据
     * @return
     */
    private int initRingIconType(FriendsDymInfo info) {
        // Returns 0 for no icon, 1 for a cool ring resource, 2 when a color ring can be set; both
        // non-zero cases need mSetType 0.
        int type = 0;
        if (mSetType == 0) {
            if (info.isCoolRingRes()) {//彩铃
                type = 1;
            } else if (isShowCRLayout(info)) {
                type = 2;
            }
        }
        return type;
    }

    /**
     * 是否显示彩铃布局
     *
     * @param info
     * @return
     */
    private boolean isShowCRLayout(FriendsDymInfo info) {
        return AdapterStrategy.getInstance().canSetColorRing(info);
    }

    // Unlike getChildView, this subtracts only the first visible position; when the row is off
    // screen or has no holder, nothing changes.
    private void setSelHelper(int itemIdx, ListView listView, int visibility) {
        int start = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(itemIdx - start);
        if (v != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder != null) {
                holder.mSelectIV.setVisibility(visibility);
            }
        }
    }

    /**
     * 显示“制作布局”
     *
     * @param holder
     * @param position
     */
    private void showSelectLayout(ViewHolder holder, int position) {
        // From API 14 the panel is animated; on older versions its bottom margin is set to 0
        // instead.
        if (getAndroidSDKVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            CollapseAnimation animation = new CollapseAnimation(holder.mDownloadView, 250);
            holder.mDownloadLayout.startAnimation(animation);
        } else {
            LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) holder.mDownloadLayout.getLayoutParams();
            lps.bottomMargin = 0;
        }
        holder.mDownloadLayout.setVisibility(View.VISIBLE);
        // State 1 shows the pause icon; any other state shows the start icon.
        if (mDownLoadingState == 1) {
            holder.mDownloadCtlIV.setImageResource(R.drawable.btn_download_control_pause);
        } else {
            holder.mDownloadCtlIV.setImageResource(R.drawable.btn_download_control_start);
        }
    }

    @Override
    public int getCount() {
        return mInfos != null ? mInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the model; callers read data from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a holder tag is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, null);

            holder = new ViewHolder();
            holder.mNameTV = (MultiLineTextView) convertView.findViewById(R.id.ring_name);
            holder.mPlayIV = (PlayButton) convertView.findViewById(R.id.play_ctrl);
            holder.mSelectIV = (TextView) convertView.findViewById(R.id.select);

            holder.mSingerTV = (TextView) convertView.findViewById(R.id.ringitem_singer);

            holder.mDownloadLayout = convertView.findViewById(R.id.work_download_layout_parent);
            holder.mDownloadView = convertView.findViewById(R.id.work_download_layout);
            holder.mDownloadProgressLayout = convertView.findViewById(R.id.work_downloadprogress_layout);
            holder.mDownloadCtlIV = (ImageView) convertView.findViewById(R.id.work_download_control);
            holder.mDownloadProgressTV = (TextView) convertView.findViewById(R.id.work_download_progress_text);
            holder.mDownloadProgressBar = (ProgressBar) convertView.findViewById(R.id.work_download_progressdlg_pb);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Play button images are set on every bind because rows are recycled and may carry another
        // item's state.
        holder.mPlayIV.setPauseBgImg(R.drawable.btn_play_stop);
        holder.mPlayIV.setPlayStatusIcon(R.drawable.btn_play_start);
        SelectAudioDataModel info = mInfos.get(position);
        holder.mNameTV.setTextWithFlag(formatTitle(info.getTitle()), 0);
        if (info instanceof FriendsDymInfo) {
            FriendsDymInfo tempInfo = (FriendsDymInfo) info;
            holder.mSingerTV.setVisibility(View.VISIBLE);
            holder.mSingerTV.setText(tempInfo.getFormatNickName());
        } else {
            holder.mSingerTV.setVisibility(View.GONE);
        }

        boolean isPlay = false;
        boolean isPrepare = false;
        // Only the row at mPlayIndex checks the player; every other row shows the start icon.
        if (mPlayIndex == position) {
            PlayerService player = PlayerHelper.getPlayerService(mContext);
            if (player != null) {
                PlayState state = player.getPlayState();
                isPlay = state == PlayState.PLAYING;
                // Preparing or opening shows the loading state only for non-local items; a local
                // item in those states shows the start icon.
                isPrepare = (state == PlayState.PREPARE || state == PlayState.OPENING) && !(player.getCurrentItem() instanceof LocalPlayableItem);
            }
        }
        if (isPlay) {
            holder.mPlayIV.setPlayStatusIcon(R.drawable.btn_play_stop);
            PlayerService player = PlayerHelper.getPlayerService(mContext);
            // Progress comes from the PlayerHelper instance, not from the service fetched above.
            int position2 = PlayerHelper.getInstance(null).getPlayProgress();
            holder.mPlayIV.showProgress(position2);
        } else if (isPrepare) {
            holder.mPlayIV.showLoading();
        } else {
            holder.mPlayIV.setPlayStatusIcon(R.drawable.btn_play_start);
        }
        holder.mPlayIV.setPauseBgImg(R.drawable.btn_play_stop);
        // Listeners are recreated on each bind so they report the position this view currently
        // shows, not the one it was first inflated for.
        holder.mPlayIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPlayItem(position, mResType);
                }
            }
        });
        holder.mSelectIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSetItem(position, mResType);
                }
            }
        });
        holder.mDownloadCtlIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickDownloadCtl(position, mResType);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickItem(position, mResType);
                }
            }
        });
        // Only the downloading row shows the panel; all others are hidden and reset.
        if (position == mDownLoadingIndex) {
            showSelectLayout(holder, position);
        } else {
            hideBILLayout(holder, position);
        }
        return convertView;
    }

    /**
     * 替换铃声数据
     *
     * @param ringInfos
     */
    public void replaceInfo(List<? extends SelectAudioDataModel> ringInfos) {
        mInfos = ringInfos;
        notifyDataSetChanged();
    }

    // Must be called before a new download starts, or its first 0 update is dropped while mCurSize
    // still holds the old value.
    public void resetProgress() {
        mCurSize = 0;
        mTotalSize = 0;
    }

    public void setLayoutRes(int layout) {
        mLayoutRes = layout;
    }

    /**
     * 重新设置选定项
     *
     */
    public void setSelection(int selection) {
        // Does nothing when the selection is unchanged, avoiding a needless full rebind.
        if (selection != mSelItem) {
            mSelItem = selection;
            notifyDataSetChanged();
        }
    }

    // Touches only the old and new rows that are on screen, skipping notifyDataSetChanged.
    public void setSelectionFast(int selection, ListView listView) {
        if (selection != mSelItem) {
            setSelHelper(mSelItem, listView, View.GONE);
            mSelItem = selection;
            setSelHelper(mSelItem, listView, View.VISIBLE);
        }
    }

    @Override
    public void updateDownloadProgress(int curSize, int totalSize) {
        // A non-positive size after progress has started is ignored: with mCurSize 40, an update
        // (0, 100) changes nothing, but after resetProgress the same update is stored.
        if (curSize <= 0 && mCurSize > 0) {
        } else {
            mCurSize = curSize;
            mTotalSize = totalSize;
            // When the downloading row is off screen, the sizes are stored but no view is updated.
            if (mDownLoadingIndex >= 0) {
                View view = getChildView(mDownLoadingIndex, mListView);
                if (view != null) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (holder != null) {
                        holder.mDownloadProgressTV.setText(ProgressFormatter.formatProgress(curSize, totalSize));
                        // The bar's max is set to the total so the filled part is curSize out of
                        // totalSize.
                        holder.mDownloadProgressBar.setMax(totalSize);
                        holder.mDownloadProgressBar.setProgress(curSize);
                    }
                }
            }
        }
    }

    /**
     * 孤立出来的OnPlayItemListener监听器接口。
     */
    public interface OnPlayItemListener {
        /**
         * Fired by the row's play button.
         */
        void onPlayItem(int position, int resType);

        /**
         * Fired by the row's select view.
         */
        void onSetItem(int position, int resType);

        /**
         * Fired by a click on the row itself.
         */
        void onClickItem(int position, int resType);

        /**
         * Fired by the download control icon in the panel.
         */
        void onClickDownloadCtl(int position, int resType);
    }

    // Holds a row's looked-up views and is stored as the row's tag, so recycled rows skip
    // findViewById.
    private static final class ViewHolder {
        public MultiLineTextView mNameTV;
        public PlayButton mPlayIV;
        public TextView mSelectIV;
        public TextView mSingerTV;

        public View mDownloadLayout;
        public View mDownloadView;
        public View mDownloadProgressLayout;
        public ImageView mDownloadCtlIV;
        public TextView mDownloadProgressTV;
        public ProgressBar mDownloadProgressBar;
    }

    // Rows need only a title; items that are also FriendsDymInfo show a nickname line as well.
    public interface SelectAudioDataModel {
        String getTitle();
    }
}
