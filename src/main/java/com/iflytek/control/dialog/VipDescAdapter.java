/*
 * Supplies the rows of a VIP benefits list, each with an icon, a title and a subtitle taken from
 * three parallel resource arrays. getView reuses row views through a ViewHolder and sets every
 * text and visibility again on each call. Rows 0 and 1 mix in inline image spans from
 * HtmlImageHelper or the coloring label from ConfigInfo.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.helper.HtmlImageHelper;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.TextUtil;

public class VipDescAdapter extends BaseAdapter {
	private Context context;
	/**
	 * titles, subTitles and icons are read by the same position and getCount uses titles.length,
	 * so all three must keep the same length; entries past index 1 fall to the generic branches in
	 * getView.
	 */
	private int[] titles = {R.string.open_kuyin_vip_desc00,R.string.open_kuyin_vip_desc1};
	private int[] subTitles = {R.string.open_kuyin_vip_sub_desc0,R.string.open_kuyin_vip_sub_desc1};
	private int[] icons = {R.drawable.open_vip_0,R.drawable.open_vip_1};
	
	private int paddingTop;
	private int paddingHorizontal;
	private int paddingBottom;
	
	public VipDescAdapter(Context ctx){
		this.context = ctx;
		// Paddings are converted from dp once: 16 on top, 12 on both sides, and 30 at the bottom
		// for the last row only.
		paddingTop  = DensityUtil.dipToPx(16,ctx);;
		paddingHorizontal  = DensityUtil.dipToPx(12,ctx);
		paddingBottom = DensityUtil.dipToPx(30,ctx);
	}
	
	
	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data object; getView reads the arrays by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 private class ViewHolder{
		   ImageView icon;
		   TextView titleView;
		   TextView subTitleView;
	   }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
	   // New rows are inflated and their views kept in a ViewHolder tag; recycled rows reuse the
	   // tag, so their old content must be overwritten below.
	   if(convertView == null)
	   {
		   convertView=LayoutInflater.from(context).inflate(R.layout.open_kuyin_vip_desc_list_item, null);
		   viewHolder = new ViewHolder();
		   viewHolder.icon = (ImageView) convertView.findViewById(R.id.img);
		   viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
		   viewHolder.subTitleView = (TextView) convertView.findViewById(R.id.sub_title);
		   convertView.setTag(viewHolder);
	   }else{
		   viewHolder = (ViewHolder)convertView.getTag();
	   }
	   
	   if(position == 0){
		   viewHolder.subTitleView.setVisibility(View.VISIBLE);
		   // Cleared before appending because a recycled view still holds the previous row's text.
		   viewHolder.subTitleView.setText("");
		   viewHolder.subTitleView.append("带");
		   // An inline ring image sits between the prefix and the subtitle; 22 and 14 are passed
		   // to buildSizedImageSpan as given.
		   CharSequence ss = HtmlImageHelper.getInstance().buildSizedImageSpan(context,R.drawable.ring_colorring,22,14);
		   viewHolder.subTitleView.append(ss);
		   viewHolder.subTitleView.append(context.getString(subTitles[position]));
	   }else if(position == 1){
		   viewHolder.subTitleView.setVisibility(View.VISIBLE);
		   // Row 1 fills the subtitle's placeholder with the coloring label.
		   viewHolder.subTitleView.setText(String.format(context.getString(subTitles[position]),AppConfigManager.getInstance().getConfigInfo().getColoringStr(context)));
	   }else{
		   String subTitle = context.getString(subTitles[position]);
		   // For other rows a blank subtitle hides the view; every visible branch resets
		   // visibility because a recycled row may arrive hidden.
		   if(TextUtil.isBlank(subTitle)){
			   viewHolder.subTitleView.setVisibility(View.GONE);
		   }else{
		       viewHolder.subTitleView.setVisibility(View.VISIBLE);
			   viewHolder.subTitleView.setText(subTitle);
		   }
	   }
	   viewHolder.icon.setImageResource(icons[position]);
	   
	   if(position == 0){
		   viewHolder.titleView.setText("");
		   // Row 0's title is desc00, the kuyin image span, then desc01, so the titles array entry
		   // is bypassed for this row.
		   viewHolder.titleView.append(context.getString(R.string.open_kuyin_vip_desc00));
		   CharSequence more = HtmlImageHelper.getInstance().getKuyinSpan(context);
		   viewHolder.titleView.append(more);
		   viewHolder.titleView.append(context.getString(R.string.open_kuyin_vip_desc01));
	   }else if(position == 1){
		   viewHolder.titleView.setText(String.format(context.getString(titles[position]),AppConfigManager.getInstance().getConfigInfo().getColoringStr(context)));
	   }else{
	     // setText with a resource id loads the string itself.
	     viewHolder.titleView.setText(titles[position]);
	   }
	   convertView.getLayoutParams();
	   
	   // The last row gets extra bottom padding.
	   if(position == titles.length - 1){
		   convertView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
	   }else{
		   convertView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal,0);
	   }
	   
	   
	   return convertView;
	}

}
