/*
 * Shows contacts as rows of a name plus all their numbers joined, and acts as a SectionIndexer so
 * an index bar can jump to the first contact of a letter. getPositionForSection uses a precomputed
 * letter-to-position map when one is given, and otherwise scans the pinyin of each name.
 * getSections returns null and getSectionForPosition always returns 0, so only the
 * letter-to-position lookup does any work. replaceData rebinds the list, while replaceMap changes
 * only later section lookups.
 */
package com.iflytek.ui.viewentity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.PinyinUtils;

import java.util.List;
import java.util.Map;

public class SetRingSpecialAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext = null;
    private List<ContactInfo> mInfos = null;
    private Map<String, Integer> mPosMap;
    private LayoutInflater mInflater;

    public SetRingSpecialAdapter(Context ctx, List<ContactInfo> infos, Map<String, Integer> posMap) {
        mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
        mInfos = infos;
        mPosMap = posMap;
    }

    /**
     * Joins numbers with " / ", e.g. ["111", "222"] becomes "111 / 222"; a null or empty list
     * gives "".
     */
    private String formatPhoneNumber(List<String> phoneNums) {
        String phoneNum = "";
        if (phoneNums != null && !phoneNums.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            int len = phoneNums.size();
            for (int i = 0; i < len; i++) {
                String str = phoneNums.get(i);
                builder.append(str);
                if (i < len - 1) {
                    builder.append(" / ");
                }
            }
            phoneNum = builder.toString();
        }
        return phoneNum;
    }

    @Override
    public int getCount() {
        return mInfos == null ? 0 : mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the adapter's own list object, so changes to it affect what the adapter shows.
     */
    public List<ContactInfo> getMyListData() {
        return mInfos;
    }

    /**
     * 相对指定部分的首字符, 获取列表的位置
     *
     */
    @Override
    public int getPositionForSection(int section) {
        // Stays -1 when no contact matches the section.
        int position = -1;
        // Without a map the contacts are scanned in order; mInfos must be non-null here.
        if (mPosMap == null) {
            int len = mInfos.size();
            for (int i = 0; i < len; i++) {
                String spell = PinyinUtils.getPinyin(mInfos.get(i).mName);
                // Names that give no pinyin, such as blank ones, are skipped.
                if (spell.isEmpty()) {
                    continue;
                }
                // Only the upper-cased first letter is compared with the section's char code, so
                // pinyin starting with 'z' matches section 'Z'.
                spell = spell.substring(0, 1).toUpperCase();
                char first = spell.charAt(0);
                if (section == '#') {
                    // any non-letter entry sends the "#" section to the top of the list
                    if (!PinyinUtils.isLetter(first)) {
                        position = 0;
                        break;
                    }
                } else {
                    if (first == section) {
                        position = i;
                        break;
                    }
                }
            }
        } else {
            String key;
            // The map key is the section's char as a string, e.g. section 65 gives "A".
            if (section == '#') {
                key = "#";
            } else {
                char chr = (char) section;
                key = String.valueOf(chr);
            }
            if (mPosMap.containsKey(key)) {
                // A letter missing from the map leaves -1.
                position = mPosMap.get(key);
            }
        }
        return position;
    }

    /**
     * 相对指定列表位置, 获取该位置部分的索引
     *
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * 获取部分索引数组
     *
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a null view is inflated; a reused view is assumed to carry its holder tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.setring_specialitem_layout, null);

            holder = new ViewHolder();
            holder.mNameTv = (TextView) convertView.findViewById(R.id.contact_name);
            holder.mNumTv = (TextView) convertView.findViewById(R.id.contact_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactInfo info = mInfos.get(position);
        if (info != null) {
            // An empty or null name hides the name view, and the row shows only the numbers.
            if (info.mName != null && !"".equals(info.mName)) {
                holder.mNameTv.setText(info.mName);
                holder.mNameTv.setVisibility(View.VISIBLE);
            } else {
                holder.mNameTv.setVisibility(View.GONE);
            }
            holder.mNumTv.setText(formatPhoneNumber(info.getUserNumbers()));
        }
        return convertView;
    }

    /**
     * 更新联系人数据
     *
     * @param infos
     */
    public void replaceData(List<ContactInfo> infos) {
        mInfos = infos;
        notifyDataSetChanged();
    }

    public void replaceMap(Map<String, Integer> posMap) {
        // Does not call notifyDataSetChanged; it affects only later getPositionForSection lookups.
        mPosMap = posMap;
    }

    private static final class ViewHolder {
        public TextView mNameTv;
        public TextView mNumTv;
    }
}
