/*
 * Shows extra categories in a full-width grid popup and reports taps to a listener. The popup is
 * built once in the constructor and can be shown repeatedly. showAtLocation refreshes the adapter
 * before each display, so the current selection is drawn. PopupWindow's dismiss callback forwards
 * to the listener's onPopupWindowDismiss.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querycategory.QueryCategoryResult;
import com.iflytek.ui.viewentity.adapter.CategoryAdapter;

public class MoreCategoryPopup implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	private Context				context				= null;
	private GridView			view				= null;
	private CategoryAdapter		adapter				= null;
	private QueryCategoryResult	categoryResult		= null;
	private QueryCategoryResult.CategoryItem		selectedItem		= null;
	private MoreCategoryListener	listener		= null;
	private PopupWindow			popupWindow			= null;
	
	public MoreCategoryPopup(Context context, QueryCategoryResult result, QueryCategoryResult.CategoryItem item,
			MoreCategoryListener listener) {
		this.context		= context;
		this.categoryResult	= result;
		this.selectedItem	= item;
		this.listener		= listener;
		
		initView();
	}
	private void initView() {
		LayoutInflater inflater	= LayoutInflater.from(context);
		view					= (GridView) inflater.inflate(R.layout.homepage_more_category_window, null);
		// The adapter is given the whole category list and the selected item.
		adapter					= new CategoryAdapter(context, categoryResult.getCategoryList(), selectedItem);
		view.setAdapter(adapter);
		view.setOnItemClickListener(this);
		// The popup spans the full display width and wraps its content height.
		int dialogWidth			= ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		popupWindow				= new PopupWindow(view, dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int backgroundColor		= Color.parseColor("#ffffff");
		popupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
		// Focusable with outside touches off, so the popup takes input while it is open.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(this);
		popupWindow.setAnimationStyle(R.style.TaoRingShowMore);
	}
	public void dismissPopup(){
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	public void showAtLocation(View parent, int gravity, int x, int y){
		// Rebinds the grid so that it reflects any change in the adapter's data before the popup
		// appears.
		adapter.notifyDataSetChanged();
		popupWindow.showAtLocation(parent, gravity, x, y);
	}
	public boolean isPopupShowing(){
		return popupWindow != null ? popupWindow.isShowing() : false;
	}
	@Override
	public void onDismiss() {
		if (listener != null){
			listener.onPopupWindowDismiss();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissing first triggers onDismiss, so the listener sees onPopupWindowDismiss before
		// the item click.
		popupWindow.dismiss();
		if (listener != null){
			// Reports the grid position plus 4, so the first cell arrives as index 4.
			listener.onClickMoreCategoryItem(position + 4);
		}
	}
	/**
	 * 更多分类的监听器
	 */
	public interface MoreCategoryListener{
		void onClickMoreCategoryItem(int index);
		void onPopupWindowDismiss();
	}
}
