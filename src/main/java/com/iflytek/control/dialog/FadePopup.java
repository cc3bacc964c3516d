/*
 * A popup with four toggle buttons, three-second and five-second choices for both fade-in and
 * fade-out. It is sized and placed the same way as the equalizer popup: screen-wide, 80 dp tall,
 * with the row shifted by a margin. fadeInType and fadeOutType hold the current choices as
 * separate codes. Button backgrounds follow these codes through updateBackgrounds, which runs
 * after construction, after setFadeTypes and after every click. A click toggles one side and
 * reports the new code for that side only. The popup itself stays open.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.iflytek.essentialring.R;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.DensityUtil;

/**
 * 淡入淡出对话框
 * 
 */
public class FadePopup implements View.OnClickListener {
	private int width;
	private Context context;
	private OnFadeSelectListener listener;
	private PopupWindow.OnDismissListener dismissListener;
	/**
	 * Fade-in code: 0 for none, 1 for three seconds, 2 for five seconds.
	 */
	private int fadeInType = 0;
	/**
	 * Fade-out code: 0 for none, 3 for three seconds, 4 for five seconds. The numbers do not
	 * overlap with the fade-in codes.
	 */
	private int fadeOutType = 0;
	private int margin;

	private PopupWindow popup;

	private View fadeInThreeView;
	private View fadeInFiveView;
	private View fadeOutThreeView;
	private View fadeOutFiveView;
	private View rowView;

	public FadePopup(Context context, int fadeInType, int fadeOutType,
			int margin, OnFadeSelectListener listener,
			PopupWindow.OnDismissListener dismissListener) {
		this.context = context;
		this.fadeInType = fadeInType;
		this.fadeOutType = fadeOutType;
		// 80 dp in pixels, used as the popup's height argument.
		this.width = DensityUtil.dipToPx(80, this.context);
		this.margin = margin;
		this.listener = listener;
		this.dismissListener = dismissListener;

		initView();
	}
	
	private void initView() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.music_edit_fade_layout, null);

		fadeInThreeView = contentView.findViewById(R.id.fade_in_3);
		fadeInFiveView = contentView.findViewById(R.id.fade_in_5);
		fadeOutThreeView = contentView.findViewById(R.id.fade_out_3);
		fadeOutFiveView = contentView.findViewById(R.id.fade_out_5);
		rowView = contentView.findViewById(R.id.row);

		fadeInThreeView.setOnClickListener(this);
		fadeInFiveView.setOnClickListener(this);
		fadeOutThreeView.setOnClickListener(this);
		fadeOutFiveView.setOnClickListener(this);

		// The context must be an Activity for this cast to succeed.
		int screenWidth = MyApplication.getInstance().initActivityHelper((android.app.Activity) context).width;
		popup = new PopupWindow(contentView, screenWidth, width);
		popup.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.transparent_background));
		// 设置popUp窗口的行为
		popup.setTouchable(true);// 设置PopupWindow可触摸
		popup.setOutsideTouchable(false);// 非PopupWindow区域是否可触摸
		popup.setOnDismissListener(dismissListener);
		
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rowView
				.getLayoutParams();
		p.setMargins(this.margin, 0, 0, 0);

		// Draws the initial selection from the codes passed to the constructor.
		updateBackgrounds();
	}

	private void updateBackgrounds() {
		// Any fade-in value other than 1 or 2 shows both buttons unselected. For example, passing
		// 3 as fadeInType displays like 0.
		if (fadeInType == 1) {
			// 3秒
			fadeInThreeView
					.setBackgroundResource(R.drawable.music_fade_btn_bg_sel);
			fadeInFiveView.setBackgroundResource(R.drawable.music_fade_btn_bg);
		} else if (fadeInType == 2) {
			// 5秒
			fadeInThreeView.setBackgroundResource(R.drawable.music_fade_btn_bg);
			fadeInFiveView
					.setBackgroundResource(R.drawable.music_fade_btn_bg_sel);
		} else {
			fadeInThreeView.setBackgroundResource(R.drawable.music_fade_btn_bg);
			fadeInFiveView.setBackgroundResource(R.drawable.music_fade_btn_bg);
		}

		// Any fade-out value other than 3 or 4 shows both buttons unselected. For example, 1
		// passed as fadeOutType displays like 0.
		if (fadeOutType == 3) {
			// 3秒
			fadeOutThreeView
					.setBackgroundResource(R.drawable.music_fade_btn_bg_sel);
			fadeOutFiveView.setBackgroundResource(R.drawable.music_fade_btn_bg);
		} else if (fadeOutType == 4) {
			// 5秒
			fadeOutThreeView.setBackgroundResource(R.drawable.music_fade_btn_bg);
			fadeOutFiveView
					.setBackgroundResource(R.drawable.music_fade_btn_bg_sel);
		} else {
			fadeOutThreeView.setBackgroundResource(R.drawable.music_fade_btn_bg);
			fadeOutFiveView.setBackgroundResource(R.drawable.music_fade_btn_bg);
		}
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * Only the display is updated here; the listener is not called, so outside state can be synced
	 * without a callback loop.
	 */
	public void setFadeTypes(int fadeInType, int fadeOutType) {
		this.fadeInType = fadeInType;
		this.fadeOutType = fadeOutType;
		updateBackgrounds();
	}

	// 显示自定义的PopUp窗口
	public void show(View v, int x, int y) {
		// 如果popup为null，创建一个新的PopUp窗口
		if (this.popup == null) {
			initView();
		}
		this.popup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, x, y);
	}

	public boolean isShowing() {
		return popup != null ? popup.isShowing() : false;
	}

	public void dismiss() {
		if (popup != null) {
			this.popup.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		// Each button toggles only its own side. Tapping the unselected length switches to it, and
		// tapping the selected one resets to 0. For example, fadeInType 1 and a tap on five
		// seconds gives 2, and the listener gets 2; another tap on five seconds gives 0. Fade-out
		// is left unchanged.
		if (view == fadeInThreeView) {
			if (this.fadeInType != 1) {
				// 设为3秒
				this.fadeInType = 1;
			} else {
				// 取消3秒的fadein
				this.fadeInType = 0;
			}

			// 回调通知
			if (this.listener != null) {
				this.listener.onFadeInSelect(this.fadeInType);
			}
		} else if (view == fadeInFiveView) {
			if (this.fadeInType != 2) {
				// 设为5秒
				this.fadeInType = 2;
			} else {
				// 取消5秒的fadein
				this.fadeInType = 0;
			}

			// 回调通知
			if (this.listener != null) {
				this.listener.onFadeInSelect(this.fadeInType);
			}
		} else if (view == fadeOutThreeView) {
			if (this.fadeOutType != 3) {
				// 设为3秒
				this.fadeOutType = 3;
			} else {
				// 取消3秒的fadeout
				this.fadeOutType = 0;
			}

			// 回调通知
			if (this.listener != null) {
				this.listener.onFadeOutSelect(this.fadeOutType);
			}
		} else if (view == fadeOutFiveView) {
			if (this.fadeOutType != 4) {
				// 设为5秒
				this.fadeOutType = 4;
			} else {
				// 取消5秒的fadeout
				this.fadeOutType = 0;
			}

			// 回调通知
			if (this.listener != null) {
				this.listener.onFadeOutSelect(this.fadeOutType);
			}
		}

		// Runs after every click, even one that matched none of the four views.
		updateBackgrounds();
	}

	// 回调接口
	public interface OnFadeSelectListener {
		// type, 0：淡入淡出均未选， 1: 淡入3秒， 2：淡入5秒， 3：淡出3秒， 4：淡出5秒
		public void onFadeInSelect(int type);
		public void onFadeOutSelect(int type);
	}
}
