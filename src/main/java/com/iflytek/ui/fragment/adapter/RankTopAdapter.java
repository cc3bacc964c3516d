/*
 * Shows a list of RankTop rankings, each row with a cover image, a formatted listen count and up
 * to three numbered work titles. onBindViewHolder delegates to bindHolder, which loads the cover,
 * fills the texts and then attaches the click listener. Each row's click listener object is cached
 * on its view through a tag. Every bind updates that listener with the current position and item,
 * so taps on recycled rows report what is currently shown to the OnRankTopClickListener supplied
 * at construction.
 */
package com.iflytek.ui.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.rank.RankTop;
import com.iflytek.ui.helper.CountFormatter;
import com.iflytek.utility.ImageLoader;
import com.iflytek.utility.NumberUtils;

import java.util.List;

public class RankTopAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference; a null or empty list yields zero rows.
     */
    private List<RankTop> tops;
    private OnRankTopClickListener listener;

    public RankTopAdapter(Context context, List<RankTop> tops, OnRankTopClickListener listener) {
        this.context = context;
        this.tops = tops;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tops == null || tops.isEmpty() ? 0 : tops.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RankTopHolder)holder, position);
    }

    public void bindHolder(RankTopHolder holder, int position){
        RankTop top = tops.get(position);

        //设置图片封面
        ImageLoader.display(holder.coverView, top.covimg);
        //设置文本
        bindTexts(holder, top);
        //设置点击事件
        bindClickListener(position, top, holder);
    }

    public RankTopHolder createHolder(ViewGroup parent, int viewType){
        // Inflated against the parent without attaching, so the root's layout params come from the
        // RecyclerView.
        View layout = LayoutInflater.from(context).inflate(R.layout.rank_top_item_layout, parent, false);
        return new RankTopHolder(layout);
    }

    //------------ 绑定数据 ----------------

    private void bindClickListener(int position, RankTop top, RankTopHolder holder) {
        // Reuses the listener stored on this row view, creating and tagging it only the first time
        // the view is bound.
        RankTopClickListener clickListener = (RankTopClickListener) holder.itemLayout.getTag(R.id.adapter_clike_listener_tag);
        if(clickListener == null){
            clickListener = new RankTopClickListener(position, top);
            holder.itemLayout.setTag(R.id.adapter_clike_listener_tag, clickListener);
        }
        // Required on every bind: a recycled view's cached listener still points at its previous
        // position and item until it is updated.
        clickListener.update(position, top);
        holder.itemLayout.setOnClickListener(clickListener);
    }

    /**
     * A null top leaves the text views as a previous bind left them.
     */
    private void bindTexts(RankTopHolder holder, RankTop top){
        if(top != null){
            // listencount is a string; it is parsed to a long before CountFormatter renders it.
            long timesCount = NumberUtils.parseLong(top.listencount);
            String timesStr = CountFormatter.formatCount(timesCount);
            holder.listenCountView.setText(timesStr);

            List<RingResItem> resItems = top.works;
            // Shows one titled view per work, up to three, and hides the rest. Two works give "1
            // " plus the first title and "2  " plus the second, with the third view hidden.
            if(resItems != null && !resItems.isEmpty()){
                if(resItems.size() >= 3){
                    holder.firstWorkView.setVisibility(View.VISIBLE);
                    holder.secondWorkView.setVisibility(View.VISIBLE);
                    holder.thirdWorkView.setVisibility(View.VISIBLE);

                    String title = String.format("%1$s%2$s", "1  ", resItems.get(0).getTitle());
                    holder.firstWorkView.setText(title);
                    title = String.format("%1$s%2$s", "2  ", resItems.get(1).getTitle());
                    holder.secondWorkView.setText(title);
                    title = String.format("%1$s%2$s", "3  ", resItems.get(2).getTitle());
                    holder.thirdWorkView.setText(title);
                } else if(resItems.size() >= 2){
                    holder.firstWorkView.setVisibility(View.VISIBLE);
                    holder.secondWorkView.setVisibility(View.VISIBLE);
                    holder.thirdWorkView.setVisibility(View.GONE);

                    String title = String.format("%1$s%2$s", "1  ", resItems.get(0).getTitle());
                    holder.firstWorkView.setText(title);
                    title = String.format("%1$s%2$s", "2  ", resItems.get(1).getTitle());
                    holder.secondWorkView.setText(title);
                } else {
                    holder.firstWorkView.setVisibility(View.VISIBLE);
                    holder.secondWorkView.setVisibility(View.GONE);
                    holder.thirdWorkView.setVisibility(View.GONE);

                    String title = String.format("%1$s%2$s", "1  ", resItems.get(0).getTitle());
                    holder.firstWorkView.setText(title);
                }
            } else {
                holder.firstWorkView.setVisibility(View.GONE);
                holder.secondWorkView.setVisibility(View.GONE);
                holder.thirdWorkView.setVisibility(View.GONE);
            }
        }
    }

    //------------ 定义ViewHolder ----------------

    class RankTopHolder extends RecyclerView.ViewHolder {

        public View itemLayout;
        public SimpleDraweeView coverView;
        public TextView listenCountView;
        public TextView firstWorkView;
        public TextView secondWorkView;
        public TextView thirdWorkView;

        public RankTopHolder(View itemView){
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rank_top_item_base_layout);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            listenCountView = (TextView) itemView.findViewById(R.id.listen_times);
            firstWorkView = (TextView) itemView.findViewById(R.id.ring1);
            secondWorkView = (TextView) itemView.findViewById(R.id.ring2);
            thirdWorkView = (TextView) itemView.findViewById(R.id.ring3);
        }

    }

    /**
     * Keeps a mutable position and item so one listener instance can follow its row view through
     * recycling.
     */
    private abstract class BaseRankTopClickListener implements View.OnClickListener {

        protected int position;
        protected RankTop top;

        public BaseRankTopClickListener(int position, RankTop top){
            this.position = position;
            this.top = top;
        }

        public void update(int position, RankTop topItem){
            this.position = position;
            this.top = topItem;
        }
    }

    private class RankTopClickListener extends BaseRankTopClickListener {

        public RankTopClickListener(int position, RankTop top){
            super(position, top);
        }

        /**
         * The listener is checked for null at click time.
         */
        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onClickRankTop(position, top);
            }
        }

    }

    public static interface OnRankTopClickListener {

        public void onClickRankTop(int position, RankTop top);
    }

}
