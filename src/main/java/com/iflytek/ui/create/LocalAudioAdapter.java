/*
 * Lists audio items by name and acts as a SectionIndexer for jumping to a first letter. The
 * constructor builds mPosMap once from the list it is given. For each item it takes the pinyin of
 * the name, upper-cases the first character, and records the index where that letter first
 * appears. Names whose first character is not a letter share the "#" key. getPositionForSection
 * reads the section int as a character code and looks it up in the map. The map is not rebuilt if
 * the list changes later.
 */
package com.iflytek.ui.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.PinyinUtils;
import com.iflytek.utility.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalAudioAdapter extends BaseAdapter implements SectionIndexer{

	private Map<String, Integer> mPosMap;//首字母所在的位置

	private List<AudioInfo> mItems;
	private Context mContext;
	private int mSelectPos = -1;

	public LocalAudioAdapter(Context context, List<AudioInfo> lists, int selpos) {
		mItems = lists;
		mContext = context;
		mSelectPos = selpos;
		
		initPosMap();
	}

	private void initPosMap() {
		mPosMap=new HashMap<String, Integer>();
		if(mItems!=null&&mItems.size()>0){
			for(int i=0;i<mItems.size();i++){
				String pinyin= PinyinUtils.getPinyin(mItems.get(i).mName);
				// An item with blank pinyin gets no entry under any key.
				if(!TextUtil.isBlank(pinyin)){
					String firstLetter=pinyin.substring(0,1).toUpperCase();
					if(PinyinUtils.isLetter(firstLetter.charAt(0))){
						// Only the first index is stored, so with two names starting with A at
						// indices 0 and 3, "A" maps to 0.
						if(!mPosMap.containsKey(firstLetter))
							mPosMap.put(firstLetter, i);
					}else{
						if(!mPosMap.containsKey("#"))
							mPosMap.put("#",i);
					}
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder viewHolder;
		// The ViewHolder stored in the tag lets a recycled row skip inflating the layout and
		// looking up its views again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate( R.layout.sound_item_a, null);
			viewHolder = new ViewHolder();
			viewHolder.background = convertView.findViewById(R.id.sound_item_bg);
			viewHolder.name = (TextView) convertView.findViewById(R.id.sound_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AudioInfo audioInfo = mItems.get(position);
		// A null entry leaves the recycled row's earlier text in place.
		if(audioInfo!=null){
			viewHolder.name.setText(audioInfo.mName);
		}
		return convertView;
	}

	private static final class ViewHolder {
		View background;
		TextView name;
	}

	public void setSelected(int pos) {
		mSelectPos = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position, not the AudioInfo, so callers must read the item from their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// The section is a character code, so 65 becomes "A". A letter with no item returns -1.
		String key=String.valueOf((char) section);
		if(mPosMap.containsKey(key))
			return mPosMap.get(key);
		else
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
}
