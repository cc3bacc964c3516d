/*
 * Shows a list of friends from a WeiboFriends result, one row per friend with a nickname and
 * either an invite control or a status label. The row contents depend on the friend's status code
 * and on whether invite mode is on. Clicks on the invite control and on the whole row are passed
 * to an InviteListener together with the account type from the same WeiboFriends object.
 */
package com.iflytek.ui.viewentity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querydymlist.WeiboFriends;

import java.util.List;

public class MyFriendsListAdapter extends BaseAdapter {
    private List<WeiboFriends.WeiboFriend> mWbFdsList;
    private Context mContext;
    private WeiboFriends mWeiboFriends;
    private InviteListener mInviteListener;
    private boolean mInviteMode = false;
    
    public MyFriendsListAdapter(Context context, WeiboFriends info, InviteListener listener) {
        mContext = context;
        mWeiboFriends = info;
        // A null info leaves the list null, which getCount reports as zero rows.
        if (null != mWeiboFriends) {
            mWbFdsList = mWeiboFriends.getFriendsList();
        }
        mInviteListener = listener;
    }
    
    @Override
    public int getCount() {
        return null != mWbFdsList ? mWbFdsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself boxed, not the friend; callers that need the friend get it
        // through the listener.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Only stores the flag; rows already on screen change after the caller triggers a rebind, such
     * as notifyDataSetChanged.
     */
    public void setInviteMode(boolean isInviteMode) {
        mInviteMode = isInviteMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = 
                    LayoutInflater.from(mContext).inflate(R.layout.myfriends_item_layout, null);
            holder.mStatus = (TextView) convertView.findViewById(R.id.myfriend_status);
            holder.mStatusTv = (TextView) convertView.findViewById(R.id.myfriend_status_tv);
            holder.mName = (TextView) convertView.findViewById(R.id.myfriend_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WeiboFriends.WeiboFriend friend = mWbFdsList.get(position);
        if (null != friend) {
            holder.mName.setText(friend.getNickName());
            // In invite mode only status 3 replaces the invite control with the "已邀请" label; any
            // other status shows the control.
            if (mInviteMode) {
                if (friend.getStatus() == 3) {
                    holder.mStatus.setVisibility(View.GONE);
                    holder.mStatusTv.setVisibility(View.VISIBLE);
                    holder.mStatusTv.setText("已邀请");
                } else {
                    holder.mStatus.setVisibility(View.VISIBLE);
                    holder.mStatusTv.setVisibility(View.GONE);
                }
            } else {
                // Outside invite mode, statuses 2, 1 and 3 each show their own label in place of
                // the invite control, and any other value shows the control.
                if (friend.getStatus() == 2) {
                    holder.mStatus.setVisibility(View.GONE);
                    holder.mStatusTv.setVisibility(View.VISIBLE);
                    holder.mStatusTv.setText("新加入");
                } else if (friend.getStatus() == 1) {
                    holder.mStatus.setVisibility(View.GONE);
                    holder.mStatusTv.setVisibility(View.VISIBLE);
                    holder.mStatusTv.setText("已加入");
                } else if (friend.getStatus() == 3) {
                    holder.mStatus.setVisibility(View.GONE);
                    holder.mStatusTv.setVisibility(View.VISIBLE);
                    holder.mStatusTv.setText("已邀请");
                } else {
                    holder.mStatus.setVisibility(View.VISIBLE);
                    holder.mStatusTv.setVisibility(View.GONE);
                }
            }
            // Rebound on each bind so the click reports the friend now shown by this recycled row.
            holder.mStatus.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (null != mInviteListener) {
                        mInviteListener.onInvite(mWeiboFriends.getAccType(), friend);
                    }
                }
            });
        }
        
        // Set even when the friend is null, so the listener can get a null friend for that
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mInviteListener) {
                    mInviteListener.onClickFriendItem(
                            mWeiboFriends.getAccType(), position, MyFriendsListAdapter.this, friend);
                }
            }
        });
        return convertView;
    }
    
    private static final class ViewHolder {
        TextView mName;
        TextView mStatus;
        TextView mStatusTv;
    }
    
    /**
     * Both callbacks get the account type of the WeiboFriends object the adapter was built with.
     */
    public static interface InviteListener {
        void onInvite(String accType, WeiboFriends.WeiboFriend item);
        void onClickFriendItem(String accType, int position, MyFriendsListAdapter adapter,
                WeiboFriends.WeiboFriend friend);
    }
}
