/*
 * Binds a list of system push messages to rows that show a date, a title and a description, and
 * passes row clicks to the listener given at construction. Recycled rows keep their views in a
 * holder stored as the row's tag. A date is hidden when it matches the previous message's date, so
 * messages from one day sit under one date. Each row also keeps one click listener under a second
 * tag and rebinds it on every reuse.
 */
package com.iflytek.ui.viewentity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.adapter.BaseListAdapter;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querysyspushmsg.QuerySysPushMsgResult.BaiduSystemPushMessageWrapper;
import com.iflytek.utility.TextUtil;

import java.util.List;

public class PushMessageAdapter extends BaseListAdapter{

	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Held by reference; getCount treats null as empty, but getView reads it without a null check.
	 */
	private List<BaiduSystemPushMessageWrapper> wrappers;
	
	private OnSystemMessageClickListener listener;
	
	public PushMessageAdapter(List<BaiduSystemPushMessageWrapper> wrappers, Context context,
			OnSystemMessageClickListener listener) {
		this.wrappers = wrappers;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return wrappers == null ? 0 : wrappers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the message; the message reaches callers through
		// the click listener.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PushViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.push_info_item, null);
			holder = new PushViewHolder();
			convertView.setTag(holder);
			holder.dateText = (TextView) convertView.findViewById(R.id.push_date_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.push_title);
			holder.contentText = (TextView) convertView.findViewById(R.id.push_content);
		} else {
			holder = (PushViewHolder) convertView.getTag();
		}
		BaiduSystemPushMessageWrapper wrapper = wrappers.get(position);
		String currentDate = wrapper.getFormatStartDate();
		// A non-blank date is shown on the first row, or when the previous row's date is blank or
		// differs. For example, dates A, A, B show a date on rows 0 and 2 only. A blank date
		// leaves the visibility the reused view already had.
		if (!TextUtil.isBlank(currentDate)) {
			if (position > 0) {
				String preDate = wrappers.get(position - 1).getFormatStartDate();
				if (!TextUtil.isBlank(preDate)) {
					if (currentDate.equals(preDate)) {
						holder.dateText.setVisibility(View.GONE);
					} else {
						holder.dateText.setVisibility(View.VISIBLE);
					}
				} else {
					holder.dateText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.dateText.setVisibility(View.VISIBLE);
			}
			
		}
		
		holder.dateText.setText(currentDate);
		holder.titleText.setText(wrapper.getTitle());
		holder.contentText.setText(wrapper.getDescription());
		
		// Kept under its own tag id, apart from the holder tag, so each recycled view reuses one
		// listener and only its position and message are replaced.
		ItemClickListener currentItemClickListener = (ItemClickListener) convertView.getTag(R.id.adapter_clike_listener_tag);
		if (null == currentItemClickListener) {
			currentItemClickListener = new ItemClickListener(position, wrapper);
			convertView.setTag(R.id.adapter_clike_listener_tag, currentItemClickListener);
		} else {
			currentItemClickListener.update(position, wrapper);
		}
		convertView.setOnClickListener(currentItemClickListener);
		
		return convertView;
	}

	private static final class PushViewHolder
	{
		public TextView dateText;
		public TextView titleText;
		public TextView contentText;
	}
	
	private class ItemClickListener implements android.view.View.OnClickListener{
		int position;
		BaiduSystemPushMessageWrapper message;
		public ItemClickListener(int position, BaiduSystemPushMessageWrapper message) {
			this.position = position;
			this.message = message;
		}
		
		public void update(int position, BaiduSystemPushMessageWrapper message) {
			this.position = position;
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			// A null adapter listener makes row clicks do nothing.
			if (listener != null) {
				listener.onClickSystemMessageItem(position, message);
			}
		}
		
	}
	
	public static interface OnSystemMessageClickListener
	{
		public void onClickSystemMessageItem(int position, BaiduSystemPushMessageWrapper message);
	}
	
}
