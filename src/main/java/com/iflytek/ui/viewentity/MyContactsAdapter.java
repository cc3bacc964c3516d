/*
 * Backs a contact list with two sections: special contacts first, then normal contacts, addressed
 * by one position range where positions below the special list's size map to the special list and
 * the rest are offset into the normal list. getView binds recycled rows through initView, which
 * picks the section, draws its header on the section's first row, fills the number and ringtone
 * text, and routes play, set and reset clicks to the listener with the row position. refreshUI
 * records which row is playing so the next rebind draws that row's play progress.
 * getPositionForSection resolves index letters either from a supplied map or by scanning names'
 * pinyin.
 */
package com.iflytek.ui.viewentity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.iflytek.control.PlayButton;
import com.iflytek.essentialring.R;
import com.iflytek.player.PlayState;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.PinyinUtils;
import com.iflytek.utility.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyContactsAdapter extends BaseAdapter implements SectionIndexer {
    
    /**
     * The list sizes below are cached copies of these lists' sizes; getCount and getItem use the
     * cached values, so a list changed in place is only seen after notifyDataSetChanged recounts
     * them.
     */
    private ArrayList<ContactInfo> mNorContactsList;
    private ArrayList<ContactInfo> mSpecialContactsList;
    private Context mContext;
    private OnContactItemClickListener mListener;
    private AudioInfo mCurRingtone;
    /**
     * Optional map from a section key string to its first row position; when null,
     * getPositionForSection scans the names instead.
     */
    private Map<String, Integer> mPosMap;
    /**
     * Row position and player state of the ringtone being played; only a row matching mPlayPos
     * while mPlayState is PLAYING draws the stop icon and progress.
     */
    private int mPlayPos = -1;
    private PlayState mPlayState = null;
    private int mNorListSize = 0;
    private int mSpeListSize = 0;
    
    /**
     * Both lists must be non-null ArrayList instances: the casts throw ClassCastException for
     * other List types, and size() is called on them right away.
     */
    public MyContactsAdapter(Context context,
            List<ContactInfo> speContactList,
            List<ContactInfo> norContactList,
            OnContactItemClickListener listener,
            Map<String, Integer> posMap,
            AudioInfo curRingtone) {
        mContext = context;
        mSpecialContactsList = (ArrayList<ContactInfo>) speContactList;
        mNorContactsList = (ArrayList<ContactInfo>) norContactList;
        mListener = listener;
        mPosMap = posMap;
        mNorListSize = mNorContactsList.size();
        mSpeListSize = mSpecialContactsList.size();
        mCurRingtone = curRingtone;
    }

    @Override
    public int getCount() {
        // Special and normal rows form one continuous range, specials first.
        return mNorListSize + mSpeListSize;
    }

    @Override
    public Object getItem(int position) {
        // For example, with 2 special and 3 normal contacts, position 1 is special index 1 and
        // position 3 is normal index 3 - 2 = 1.
        return position < mSpeListSize ? mSpecialContactsList.get(position) :
                    mNorContactsList.get(position - mSpeListSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    


    @Override
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int sectionIndex) {
        // Without a position map, rows are scanned in order and the first match wins; with a map,
        // the index is turned into the same kind of key string and looked up.
        if (null == mPosMap) {
            int size = getCount();
            char firstChar;
            for (int i = 0; i < size; i++) {
                // The name's first character, converted to pinyin and upper-cased. Names that give
                // no pinyin, such as blank ones, are skipped.
                String spell = i < mSpeListSize ?
                             PinyinUtils.getPinyin(mSpecialContactsList.get(i).mName)
                             : PinyinUtils.getPinyin(mNorContactsList.get(i - mSpeListSize).mName);
                // The 9734 check below sits after this skip, so if every name gives an empty
                // spelling the method returns -1 even for that index.
                if (spell.isEmpty()) {
                    continue;
                }
                firstChar = spell.substring(0, 1).toUpperCase().charAt(0);
                if (sectionIndex == 9734) {//收藏
                    return 0;
                }
                // For '#', the result is mSpeListSize, the first normal row, not the matching row
                // i, and it is returned as soon as any name starts with a non-letter.
                if (sectionIndex == '#') {
                    if (!PinyinUtils.isLetter(firstChar)) {//不是字母
                        return mSpeListSize;
                    }
                } else if (firstChar == sectionIndex) {
                    return i;
                }
            }
        } else {
            String ind = "";
            if (sectionIndex == 9734) {
                ind = "\u2606";
            } else if (sectionIndex == '#') {
                ind = "#";
            } else {
                ind = String.valueOf((char) sectionIndex);
            }
            // An index with no entry in the map falls through to -1.
            if (mPosMap.containsKey(ind)) {
                return mPosMap.get(ind);
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
    
    public List<ContactInfo> getMyListData() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: a fresh row is inflated and its views looked up once, then
        // later calls reuse the holder stored in the view's tag.
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = 
                    LayoutInflater.from(mContext).inflate(R.layout.my_contacts_item2, null);
            holder = new ViewHolder();
            
            holder.mItemLayout = convertView.findViewById(R.id.item_layout);
            holder.mTitleLayout = convertView.findViewById(R.id.contacts_type_and_ring_layout);
            holder.mContactTypeTV = (TextView) convertView.findViewById(R.id.contacts_type_tv);
            holder.mNorRingNameTV = (TextView) convertView.findViewById(R.id.normal_ring_tv);
            holder.mSetterTV = (TextView) convertView.findViewById(R.id.setting_ring_tv);
            holder.mPlayCtrl = (PlayButton) convertView.findViewById(R.id.ring_play_button);
            holder.mUserNameTv = (TextView) convertView.findViewById(R.id.contact_name_tv);
            holder.mRingtoneTv = (TextView) convertView.findViewById(R.id.special_ring_name_tv0);
            holder.mRingtoneTv1 = (TextView) convertView.findViewById(R.id.special_ring_name_tv1);
            holder.mRingtoneTv2 = (TextView) convertView.findViewById(R.id.special_ring_name_tv2);
            holder.mRingtoneTv3 = (TextView) convertView.findViewById(R.id.special_ring_name_tv3);
            holder.mRingtoneTv4 = (TextView) convertView.findViewById(R.id.special_ring_name_tv4);
            holder.mResetTV = (TextView) convertView.findViewById(R.id.reset_special_ring_tv);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // initView sets the status icon again from the play state, so these defaults only hold
        // until it runs.
        holder.mPlayCtrl.setPauseBgImg(R.drawable.btn_play_stop);
        holder.mPlayCtrl.setPlayStatusIcon(R.drawable.btn_play_start);
        initView(holder, position);
        return convertView;
    }
    
    private static final class ViewHolder {
        public View mItemLayout;
        public TextView mUserNameTv;
        public TextView mRingtoneTv;
        public TextView mRingtoneTv1;
        public TextView mRingtoneTv2;
        public TextView mRingtoneTv3;
        public TextView mRingtoneTv4;
        public TextView mResetTV;
        public PlayButton mPlayCtrl;
        public View mTitleLayout;
        public TextView mContactTypeTV;
        public TextView mNorRingNameTV;
        public TextView mSetterTV;
    }
    
    /**
     * 初始化视图
     * @param holder 
     *        holder
     * @param position
     *        position
     */
    private void initView(ViewHolder holder, final int position) {
        ContactInfo contactInfo = null;
        // Positions below mSpeListSize are special contacts; position 0 also carries the special
        // section header with its icon.
        if (position < mSpeListSize) {
            if (position == 0) {
                holder.mContactTypeTV.setText("VIP联系人");
                Drawable drawable = mContext.getResources().
                        getDrawable(R.drawable.special_ring_contact_tip);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.mContactTypeTV.setCompoundDrawables(drawable, null, null, null);
                // Every visibility is set on both branches because rows are recycled and may still
                // show another section's header.
                holder.mTitleLayout.setVisibility(View.VISIBLE);
                holder.mNorRingNameTV.setVisibility(View.GONE);
                holder.mContactTypeTV.setVisibility(View.VISIBLE);
            } else {
                holder.mTitleLayout.setVisibility(View.GONE);
                holder.mNorRingNameTV.setVisibility(View.GONE);
                holder.mContactTypeTV.setVisibility(View.GONE);
            }
            holder.mResetTV.setVisibility(View.VISIBLE);
            contactInfo = mSpecialContactsList.get(position);
            // A special contact with a ring name gets one line per number; without one, a single
            // line shows the current default ringtone name.
            if (TextUtil.isNotBlank(contactInfo.mRingName)) {
                setVIPContactNum(contactInfo.getUserNumbers(), contactInfo.mRingName, holder);
            } else {
                holder.mRingtoneTv.setText(formatDisplayName());
                holder.mRingtoneTv1.setVisibility(View.VISIBLE);
                holder.mRingtoneTv1.setVisibility(View.GONE);
                holder.mRingtoneTv2.setVisibility(View.GONE);
                holder.mRingtoneTv3.setVisibility(View.GONE);
                holder.mRingtoneTv4.setVisibility(View.GONE);
            }
            // The play button shows when the contact has its own ring path, or when a current
            // default ringtone with a non-blank path exists.
            if ((null != contactInfo.mRingPath
                    && !"".equalsIgnoreCase(contactInfo.mRingPath))
                    || (null != mCurRingtone && !TextUtil.isBlank(mCurRingtone.mPath))) {
                holder.mPlayCtrl.setVisibility(View.VISIBLE);
            } else {
                holder.mPlayCtrl.setVisibility(View.GONE);
            }
        } else {
            // The first normal row, at index mSpeListSize, carries the normal section header; its
            // icon is cleared because a recycled special header row may have set one.
            if (position == mSpeListSize) {
                holder.mTitleLayout.setVisibility(View.VISIBLE);
                holder.mContactTypeTV.setCompoundDrawables(null, null, null, null);
                holder.mContactTypeTV.setVisibility(View.VISIBLE);
                holder.mContactTypeTV.setText("普通联系人");
                // When mCurRingtone is null, the header row's ringtone name view keeps whatever
                // visibility the recycled row had.
                if (null != mCurRingtone) {
                    String title = mCurRingtone.getTitle();
                    if (null != mCurRingtone && TextUtil.isNotBlank(title)) {
                    	holder.mNorRingNameTV.setText(formatLocalRingName(title));
                    	holder.mNorRingNameTV.setVisibility(View.VISIBLE);
                    } else {
                    	holder.mNorRingNameTV.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.mTitleLayout.setVisibility(View.GONE);
                holder.mNorRingNameTV.setVisibility(View.GONE);
                holder.mContactTypeTV.setVisibility(View.GONE);
            }
            holder.mResetTV.setVisibility(View.GONE);
            holder.mPlayCtrl.setVisibility(View.GONE);
            contactInfo = mNorContactsList.get(position - mSpeListSize);
            holder.mRingtoneTv.setSingleLine(false);
            // Normal contacts use the multi-line number text built by initNorContactNum and never
            // show the play button or reset action.
            holder.mRingtoneTv.setText(initNorContactNum(contactInfo.getUserNumbers(), holder));
            holder.mPlayCtrl.setVisibility(View.GONE);
        }
        holder.mUserNameTv.setText(contactInfo.mName);
        // Listeners are rebound on every bind so that a recycled row reports its current position,
        // not the one it was first created for.
        holder.mPlayCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onPlayContactRing(position);
                }
            }
        });
        holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        holder.mSetterTV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onSetContactRing(position);
                }
            }
        });
        holder.mResetTV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onResetContactRing(position);
                }
            }
        });
        // The progress is read from the shared player instance each time this row binds, so the
        // bar only advances when refreshUI or another notify triggers a rebind.
        if (mPlayPos == position && mPlayState == PlayState.PLAYING) {
            holder.mPlayCtrl.setPlayStatusIcon(R.drawable.btn_play_stop);
            int pos = PlayerHelper.getInstance(null).getPlayProgress();
            holder.mPlayCtrl.showProgress(pos);
        } else {
            holder.mPlayCtrl.setPlayStatusIcon(R.drawable.btn_play_start);
        }
        holder.mPlayCtrl.setPauseBgImg(R.drawable.btn_play_stop);
    }
    
    /**
     * Each callback gets the adapter position, which covers both sections; callers resolve it the
     * same way getItem does.
     */
    public static interface OnContactItemClickListener {
        void onPlayContactRing(int position);
        void onResetContactRing(int position);
        void onSetContactRing(int position);
    }
    
    /**
     * 格式化本地铃声名称
     * @param ringName
     *        ringName
     * @return name
     */
    private String formatLocalRingName(String ringName) {
        // Cuts the app-name suffix and everything after it; for example, with app name "Ring",
        // "Song_Ring.mp3" becomes "Song", and a blank title becomes "未知".
        String name = "";
        if (TextUtil.isBlank(ringName)) {
        	name = "未知";
        } else {
            String doubleName = "_"+mContext.getString(R.string.app_name);
            name = ringName.contains(doubleName) ?
                    ringName.substring(0, ringName.indexOf(doubleName)) : ringName;
        }
        return name;
    }
    
    /**
     * Falls back to "未知" unless a current ringtone with a non-blank path and name exists.
     */
    private String formatDisplayName() {
        String name = "未知";
        if (null != mCurRingtone
                && !TextUtil.isBlank(mCurRingtone.mPath)
                && !TextUtil.isBlank(mCurRingtone.mName)) {
            name = mCurRingtone.mName;
            // The extension is removed only when the ring directory occurs in the path after its
            // first character; for example, "abc.mp3" becomes "abc", while a name whose only dot
            // is at index 0 is left as is.
            if (mCurRingtone.mPath.indexOf(PathManager.getInstance().getRingDir()) > 0) {
                int pos = name.lastIndexOf(".");
                if (pos > 0) {
                    name = name.substring(0,  pos);
                }
            }
        }
        return name;
    }
    
    /**
     * 初始化普通联系人号码
     * @param nums
     *        nums
     * @param holder
     *        holder
     * @return nums
     */
    private String initNorContactNum(List<String> nums, ViewHolder holder) {
        // Null or empty input returns an empty string and leaves the holder's visibilities
        // untouched.
        String numbs = "";
        if (null != nums && !nums.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int size = nums.size();
            for (int i = 0; i < size; i++) {
                sb.append(nums.get(i));
                // Numbers are paired two per line: after an even index comes " / ", after an odd
                // index a line break, and nothing after the last; for example, [a, b, c] gives "a
                // / b\nc".
                if (i < size - 1 && i % 2 == 0) {
                    sb.append(" / ");
                } else if (i == (size - 1)) {
                    continue;
                } else {
                    sb.append("\n");
                }
            }
            holder.mRingtoneTv.setVisibility(View.VISIBLE);
            holder.mRingtoneTv1.setVisibility(View.GONE);
            holder.mRingtoneTv2.setVisibility(View.GONE);
            holder.mRingtoneTv3.setVisibility(View.GONE);
            holder.mRingtoneTv4.setVisibility(View.GONE);
            numbs = sb.toString();
        }
        return numbs;
    }
    
    /**
     * 设置VIP联系人的号码
     * @param nums
     *        nums
     * @param holder 
     *        holder
     */
    private void setVIPContactNum(List<String> nums, String ringName, ViewHolder holder) {
        // With no numbers the first line is cleared and the four extra lines are hidden, so a
        // recycled row shows nothing stale.
        if (nums == null || nums.isEmpty()) {
            holder.mRingtoneTv.setText("");
            holder.mRingtoneTv.setVisibility(View.VISIBLE);
            holder.mRingtoneTv.setSingleLine(true);
            holder.mRingtoneTv1.setVisibility(View.GONE);
            holder.mRingtoneTv2.setVisibility(View.GONE);
            holder.mRingtoneTv3.setVisibility(View.GONE);
            holder.mRingtoneTv4.setVisibility(View.GONE);
            return;
        }
        ringName = TextUtil.isBlank(ringName) ? "" : ringName;
        // The ring name is cut at "_" plus the app name, like formatLocalRingName, then a space is
        // prepended so it reads after the number; for example, "Song_Ring" with numbers [n1, n2]
        // gives "n1 Song" and "n2 Song".
        String dName = "_"+mContext.getString(R.string.app_name);
        ringName = (ringName.contains(dName) ?
                ringName.substring(0, ringName.indexOf(dName)) : ringName);
        ringName = " ".concat(ringName);
        // Only five number views exist, so numbers past the fifth are not shown; each case shows
        // exactly the first size views and hides the rest.
        int size = (nums.size() > 5 ? 5 : nums.size());
        switch (size) {
            case 1:
                holder.mRingtoneTv.setText(nums.get(0).concat(ringName));
                holder.mRingtoneTv.setVisibility(View.VISIBLE);
                holder.mRingtoneTv.setSingleLine(true);
                holder.mRingtoneTv1.setVisibility(View.GONE);
                holder.mRingtoneTv2.setVisibility(View.GONE);
                holder.mRingtoneTv3.setVisibility(View.GONE);
                holder.mRingtoneTv4.setVisibility(View.GONE);
                break;
            case 2:
                holder.mRingtoneTv.setText(nums.get(0).concat(ringName));
                holder.mRingtoneTv1.setText(nums.get(1).concat(ringName));
                holder.mRingtoneTv.setVisibility(View.VISIBLE);
                holder.mRingtoneTv.setSingleLine(true);
                holder.mRingtoneTv1.setVisibility(View.VISIBLE);
                holder.mRingtoneTv2.setVisibility(View.GONE);
                holder.mRingtoneTv3.setVisibility(View.GONE);
                holder.mRingtoneTv4.setVisibility(View.GONE);
                break;
            case 3:
                holder.mRingtoneTv.setText(nums.get(0).concat(ringName));
                holder.mRingtoneTv1.setText(nums.get(1).concat(ringName));
                holder.mRingtoneTv2.setText(nums.get(2).concat(ringName));
                holder.mRingtoneTv.setVisibility(View.VISIBLE);
                holder.mRingtoneTv.setSingleLine(true);
                holder.mRingtoneTv1.setVisibility(View.VISIBLE);
                holder.mRingtoneTv2.setVisibility(View.VISIBLE);
                holder.mRingtoneTv3.setVisibility(View.GONE);
                holder.mRingtoneTv4.setVisibility(View.GONE);
                break;
            case 4:
                holder.mRingtoneTv.setText(nums.get(0).concat(ringName));
                holder.mRingtoneTv1.setText(nums.get(1).concat(ringName));
                holder.mRingtoneTv2.setText(nums.get(2).concat(ringName));
                holder.mRingtoneTv3.setText(nums.get(3).concat(ringName));
                holder.mRingtoneTv.setVisibility(View.VISIBLE);
                holder.mRingtoneTv.setSingleLine(true);
                holder.mRingtoneTv1.setVisibility(View.VISIBLE);
                holder.mRingtoneTv2.setVisibility(View.VISIBLE);
                holder.mRingtoneTv3.setVisibility(View.VISIBLE);
                holder.mRingtoneTv4.setVisibility(View.GONE);
                break;
            case 5:
                holder.mRingtoneTv.setText(nums.get(0).concat(ringName));
                holder.mRingtoneTv1.setText(nums.get(1).concat(ringName));
                holder.mRingtoneTv2.setText(nums.get(2).concat(ringName));
                holder.mRingtoneTv3.setText(nums.get(3).concat(ringName));
                holder.mRingtoneTv4.setText(nums.get(4).concat(ringName));
                holder.mRingtoneTv.setVisibility(View.VISIBLE);
                holder.mRingtoneTv.setSingleLine(true);
                holder.mRingtoneTv1.setVisibility(View.VISIBLE);
                holder.mRingtoneTv2.setVisibility(View.VISIBLE);
                holder.mRingtoneTv3.setVisibility(View.VISIBLE);
                holder.mRingtoneTv4.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Recomputes the cached sizes before the base class notifies observers, so getCount
        // already returns the new total when the list asks for it; a null list counts as zero
        // here.
        if (null != mNorContactsList && !mNorContactsList.isEmpty()) {
            mNorListSize = mNorContactsList.size();
        } else {
            mNorListSize = 0;
        }
        if (null != mSpecialContactsList && !mSpecialContactsList.isEmpty()) {
            mSpeListSize = mSpecialContactsList.size();
        } else {
            mSpeListSize = 0;
        }
        super.notifyDataSetChanged();
    }
    
    /**
     * Same ArrayList requirement as the constructor; the swap and the recount happen together, so
     * counts never describe the old lists.
     */
    public void replaceData(List<ContactInfo> speList, List<ContactInfo> norList) {
        mSpecialContactsList = (ArrayList<ContactInfo>) speList;
        mNorContactsList = (ArrayList<ContactInfo>) norList;
        notifyDataSetChanged();
    }
    
    /**
     * 刷新UI
     * @param position 播放位置
     */
    public void refreshUI(int position, PlayState playerState) {
        // Storing the play position and state and then notifying rebinds every visible row, which
        // redraws the icon and progress for the playing row and resets the others.
        mPlayPos = position;
        mPlayState = playerState;
        notifyDataSetChanged();
    }
    
    /**
     * Takes effect on the next getPositionForSection call; no rebind is triggered, and passing
     * null switches section lookup back to scanning names.
     */
    public void updateCharMap(Map<String, Integer> posMap) {
        mPosMap = posMap;
    }
}
