/*
 * Binds a list of downloaded ringtones into rows styled as one card, and forwards row taps to an
 * OnDownloadRingClickListener by position. Two indexes drive the display: mOpeningItem expands one
 * row to show its set and delete menu, and mPlayingItem marks the row that shows playback
 * progress. setPlayingIndex also moves the open index to the playing row, and both setters call
 * notifyDataSetChanged so that getView redraws each row from the new indexes. The card background
 * of each row is chosen from its position in the list.
 */
package com.iflytek.ui.viewentity;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.control.PlayButton;
import com.iflytek.essentialring.R;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.AudioInfo;

import java.util.List;

public class UserDownloadListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<AudioInfo> mItems;
    /**
     * -1 means no row, for both indexes.
     */
    private int mPlayingItem = -1;
    private int mOpeningItem = -1;
    private Context mContext;
    /**
     * 5dp converted to pixels for the current screen, for example 10px at a density of 2.0. The
     * open row uses 0 instead.
     */
    private int mBottomPadding = 0;

    private OnDownloadRingClickListener mListener;

    public UserDownloadListAdapter(Context context, List<AudioInfo> items,
            OnDownloadRingClickListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        mItems = items;
        mContext = context;
        mListener = listener;

        mBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, mContext
                .getResources().getDisplayMetrics());

    }

    /**
     * Detaches the expanded-menu handlers from a row, so a recycled row that is not open does not
     * keep a stale position's menu action.
     */
    private void clearDownloadListener(ViewHolder viewHolder) {

        viewHolder.mBLIMenuLayout.setOnClickListener(null);

        viewHolder.mSettingLayout.setOnClickListener(null);
    }

    private void hideBILLayout(ViewHolder viewHolder) {
        viewHolder.mBLILayout.setVisibility(View.GONE);
        viewHolder.mBLIArrow.setVisibility(View.GONE);
    }

    private ViewHolder initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mSepLine = view.findViewById(R.id.sep_line);
        holder.mTitleLayout = view.findViewById(R.id.ringitem_title_layout);
        holder.mPlayCtrl = (PlayButton) view.findViewById(R.id.ringitem_play_btn);
        holder.mSingerTV = (TextView) view.findViewById(R.id.ringitem_singer);
        holder.mTitle = (TextView) view.findViewById(R.id.ringitem_title);
        holder.mBLIArrow = view.findViewById(R.id.ringitem_bli_arrow);
        holder.mBLILayout = view.findViewById(R.id.work_business_layout);
        holder.mBLIMenuLayout = view.findViewById(R.id.work_menu_layout);
        holder.mSettingLayout = view.findViewById(R.id.work_set_setting);
        holder.mDeleteLayout = view.findViewById(R.id.work_delete);

        return holder;
    }

    /**
     * True only for the playing index, and only while the player service exists and reports
     * PLAYING. A null service or state gives false.
     */
    private boolean isPlaying(int item) {
        boolean bRet = false;
        if (mPlayingItem == item) {
            PlayerService playerService = MyApplication.getInstance().ensurePlayerService();

            if (playerService != null) {
                PlayState playState = playerService.getPlayState();
                if (playState != null && playState == PlayState.PLAYING) {
                    bRet = true;
                }
            }
        }

        return bRet;

    }

    /**
     * Runs on every bind because recycled views still hold listeners for their old position. Each
     * listener captures i, the position being bound.
     */
    private void setOnClickListeners(ViewHolder viewHolder, View rootView, final int i) {

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        viewHolder.mTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The i >= 0 check and the null listener check guard both callbacks.
                if (i >= 0 && mListener != null) {
                    mListener.onClickRingItem(i);
                }

            }
        });

        viewHolder.mPlayCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i >= 0 && mListener != null) {
                    mListener.onClickPlay(i);
                }


            }
        });

        // The set and delete handlers are attached only when a listener exists. For rows that are
        // not open, getView clears the setting handler afterwards anyway.
        if (mListener != null) {
            // 设置铃音
            viewHolder.mSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClickSetLocalRing(i);

                }
            });

            // 删除
            viewHolder.mDeleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClickDelete(i);

                }
            });

        } else {
            clearDownloadListener(viewHolder);
        }
    }

    private void showBLILayout(ViewHolder viewHolder) {

        viewHolder.mBLILayout.setVisibility(View.VISIBLE);
        viewHolder.mBLIArrow.setVisibility(View.VISIBLE);

        viewHolder.mBLIMenuLayout.setVisibility(View.VISIBLE);
    }

    public int getCount() {
        // A null list counts as empty.
        return mItems == null ? 0 : mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    public int getOpenIndex() {
        return mOpeningItem;
    }

    public int getPlayingIndex() {
        return mPlayingItem;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        ViewHolder mHolder = null;

        // Standard view recycling: a new row builds its ViewHolder and stores it in the tag, and a
        // reused row reads the holder back.
        if (rootView == null) {
            rootView = mLayoutInflater.inflate(R.layout.my_download_item_layout, null);
            mHolder = initViewHolder(rootView);
            rootView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) rootView.getTag();
        }

        AudioInfo audioInfo = mItems.get(position);

        // Listeners are rebound before the row is drawn, so a recycled row acts on its new
        // position.
        setOnClickListeners(mHolder, rootView, position);

        // title
        mHolder.mTitle.setText(audioInfo.getTitle());
        // singer
        mHolder.mSingerTV.setText(audioInfo.mSinger);

        // play status
        if (position == mPlayingItem && isPlaying(position)) {
            int inOper = PlayerHelper.getInstance(null).getPlayProgress();
            mHolder.mPlayCtrl.showProgress(inOper);
        } else {
            mHolder.mPlayCtrl.setPlayStatusIcon(R.drawable.btn_play_start);
        }
        // The pause background is set on every bind, whatever the row's state.
        mHolder.mPlayCtrl.setPauseBgImg(R.drawable.btn_play_stop);

        // bottom layout
        int padLeft = rootView.getPaddingLeft();
        // The existing left, top and right padding is kept; only the bottom padding is changed
        // below.
        int padTop = rootView.getPaddingTop();
        rootView.getPaddingBottom();
        int padRight = rootView.getPaddingRight();

        int bottomPadding = mBottomPadding;

        // The open row loses its separator and bottom padding, so its menu sits directly under it.
        // Every other row collapses the menu and drops its handlers.
        if (position == mOpeningItem) {
            mHolder.mSepLine.setVisibility(View.GONE);
            showBLILayout(mHolder);
            bottomPadding = 0;
        } else {
            mHolder.mSepLine.setVisibility(View.VISIBLE);
            hideBILLayout(mHolder);
            clearDownloadListener(mHolder);
        }

        // Card shape by position. With three rows, row 0 is top, row 1 is middle and row 2 is
        // bottom. The separator is hidden on the last row and on a single row.
        if (this.getCount() == 1) {
            rootView.setBackgroundResource(R.drawable.bg_card_default);
            mHolder.mSepLine.setVisibility(View.GONE);
        } else if (this.getCount() > 1) {
            if (position == 0) {
                rootView.setBackgroundResource(R.drawable.bg_card_top);
            } else if (position == this.getCount() - 1) {
                rootView.setBackgroundResource(R.drawable.bg_card_bottom);
                mHolder.mSepLine.setVisibility(View.GONE);
            } else {
                rootView.setBackgroundResource(R.drawable.bg_card_middle);
            }

        }
        rootView.setPadding(padLeft, padTop, padRight, bottomPadding);

        return rootView;
    }

    /**
     * Expands only the given row; -1 collapses every row.
     */
    public void setOpenIndex(int openIndex) {
        mOpeningItem = openIndex;
        notifyDataSetChanged();

    }

    /**
     * The open row follows the playing row. For example, with open row 2, playing row 4 makes row
     * 4 the open row as well, and -1 clears both.
     */
    public void setPlayingIndex(int index) {
        mPlayingItem = index;
        if (mOpeningItem != mPlayingItem) {
            mOpeningItem = mPlayingItem;
        }

        notifyDataSetChanged();

    }

    /**
     * Every callback receives the row position used when the row was bound.
     */
    public interface OnDownloadRingClickListener {
        void onClickPlay(int position);

        void onClickOpen(int position);

        void onClickSetLocalRing(int position);

        void onClickDelete(int position);

        void onClickRingItem(int position);
    }

    /**
     * Caches the view lookups of one row so getView does not search the layout again on each bind.
     */
    private class ViewHolder {
        public View mSepLine;
        public View mTitleLayout;
        public PlayButton mPlayCtrl;
        public TextView mSingerTV;
        public TextView mTitle;
        public View mBLIArrow;
        public View mBLILayout;
        public View mBLIMenuLayout;
        public View mSettingLayout;
        public View mDeleteLayout;

    }
}
