/*
 * Shows a horizontal list of RevbItem entries in a PopupWindow as wide as the screen. The list row
 * is shifted right by the given margin. The popup is built once in the constructor, and show
 * places it at absolute coordinates from the top-left. Tapping an item reports it through
 * OnEqualizerSelectListener and leaves the popup open. setSelectedItem passes the highlight on to
 * the adapter. onDestroy calls into the adapter and needs the adapter created by the constructor.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.iflytek.control.HorizontalListView;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.revbs.RevbItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.create.equalizer.EqualizerAdapter;
import com.iflytek.utility.DensityUtil;

import java.util.List;

/**
 * 均衡器对话框
 * 
 */
public class EqualizerPopup implements AdapterView.OnItemClickListener {
	private int width;
	private Context context;
	private OnEqualizerSelectListener listener;
	private PopupWindow.OnDismissListener dismissListener;
	private List<RevbItem> items;
	private int margin;
	private RevbItem selectedItem;

	private PopupWindow popup;
	private View rowView;
	private HorizontalListView listView;
	private EqualizerAdapter adapter;

	public EqualizerPopup(Context context, List<RevbItem> items,
			RevbItem selectedItem, int margin,
			OnEqualizerSelectListener listener,
			PopupWindow.OnDismissListener dismissListener) {
		this.context = context;
		this.items = items;
		// 80 dp converted to pixels. It is passed as the PopupWindow's height argument, not its
		// width, and getWidth returns this same value.
		this.width = DensityUtil.dipToPx(80, this.context);
		this.selectedItem = selectedItem;
		this.margin = margin;

		this.listener = listener;
		this.dismissListener = dismissListener;

		initView();
	}

	private void initView() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.music_edit_audio_layout, null);

		listView = (HorizontalListView) contentView
				.findViewById(R.id.audio_listview);
		rowView = contentView.findViewById(R.id.row);

		// The context must be an Activity, or this cast throws ClassCastException; the width its
		// helper reports becomes the popup width.
		int screenWidth = MyApplication.getInstance().initActivityHelper((android.app.Activity) context).width;
		popup = new PopupWindow(contentView, screenWidth, width);
		popup.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.transparent_background));
		// 设置popUp窗口的行为
		popup.setTouchable(true);// 设置PopupWindow可触摸
		popup.setOutsideTouchable(false);// 非PopupWindow区域是否可触摸
		popup.setOnDismissListener(dismissListener);

		adapter = new EqualizerAdapter(this.context, this.items,
				this.selectedItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The margin is changed on the row's existing layout params before the popup is first
		// shown, so it applies when the content is laid out.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rowView
				.getLayoutParams();
		p.setMargins(this.margin, 0, 0, 0);
	}

	public int getWidth() {
		return this.width;
	}

	// 显示自定义的PopUp窗口
	public void show(View v, int x, int y) {
		// 如果popup为null，创建一个新的PopUp窗口
		if (this.popup == null) {
			initView();
		}
		this.popup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, x, y);
	}

	public void setSelectedItem(RevbItem selectedItem) {
		this.selectedItem = selectedItem;
		if (this.adapter != null) {
			adapter.setSelectedItem(selectedItem);
		}
	}

	public void dismiss() {
		if (popup != null) {
			this.popup.dismiss();
		}
	}

	/** The adapter leaves the shared image cache when the page that shows the popup ends. */
	public void onDestroy() {
		// The adapter is always set by the constructor, so this call does not depend on show
		// having run.
		adapter.onDestroy();
	}

	public boolean isShowing() {
		return popup != null ? popup.isShowing() : false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same list that was handed to the adapter; with no list, taps
		// are ignored.
		if (items == null) {
			return;
		}
		// The listener is told about the tapped item, but selectedItem and the adapter highlight
		// are not updated here; callers use setSelectedItem for that.
		RevbItem item = items.get(position);
		if (this.listener != null) {
			this.listener.onEqualizerSelect(item);
		}
	}

	// 回调接口
	public interface OnEqualizerSelectListener {
		public void onEqualizerSelect(RevbItem item);
	}
}
