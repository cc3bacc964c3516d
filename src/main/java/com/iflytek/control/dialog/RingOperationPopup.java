/*
 * Controls a popup that offers ring operations. Clicks on a ring-type row or its icon go to
 * RingOperationListener, and the pause button goes to PopupListener. Download and share pass along
 * the stored WebMusicItem. The same object switches the popup's idle, loading and result panels
 * and shows download progress. A phone-ring click sets phoneRingSet, which later decides whether
 * showResult shows the result or closes the popup.
 */
package com.iflytek.control.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.http.WebMusicItem;
import com.iflytek.ui.helper.ProgressFormatter;

public class RingOperationPopup implements View.OnClickListener,
		View.OnTouchListener, PopupWindow.OnDismissListener {

	/**
	 * Set only by a phone-ring click and never cleared here. It is read by showResult.
	 */
	private boolean phoneRingSet; // 手机铃声设置是否完成

	private LinearLayout colorRingLayout; // 彩铃

	private LinearLayout phoneRingLayout; // 手机铃声

	private LinearLayout alarmRingLayout; // 闹钟铃声

	private LinearLayout smsRingLayout; // 短信铃声

	private ImageView colorRingIcon;

	private ImageView phoneRingIcon;

	private ImageView alarmRingIcon;

	private ImageView smsRingIcon;

	private PopupWindow popup;

	private PopupListener popupListener;
	private RingOperationListener listener;

	private TextView statusText;

	private ImageView statusIcon;

	private LinearLayout idleLayout;

	private LinearLayout loadingLayout;

	private LinearLayout resultLayout;

	private ImageView pauseButton;

	private WebMusicItem musicItem;

	private RelativeLayout progressPanel;

	private ProgressBar progressBar;

	private TextView progressText;

	private View downloadButton;

	private View shareButton;

	public RingOperationPopup() {
	}

	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	/**
	 * Changes only the maximum; updateProgress also resets the maximum on every call.
	 */
	public void setProgressMax(int maxValue) {
		progressBar.setMax(maxValue);
	}

	/**
	 * Takes resource ids for the status icon and text, as used after a phone, alarm or SMS ring is
	 * picked.
	 */
	public void setStatus(int drawableId, int stringId) {
		statusIcon.setImageResource(drawableId);
		statusText.setText(stringId);
	}

	public void setPopupListener(PopupListener popupListener) {
		this.popupListener = popupListener;
	}

	public void setRingOperationListener(RingOperationListener listener) {
		this.listener = listener;
	}

	public void setMusicItem(WebMusicItem musicItem) {
		this.musicItem = musicItem;
	}

	public void showLoading(String text) {
		loadingLayout.setVisibility(View.VISIBLE);
		idleLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}

	public void setPlaying(boolean playing) {
		if (playing) {
			pauseButton.setImageResource(R.drawable.download_pause);
		} else {
			pauseButton.setImageResource(R.drawable.download_start);
		}
	}

	/**
	 * Only swaps loading for idle. The result panel keeps whatever visibility it had before.
	 */
	public void showIdle() {
		loadingLayout.setVisibility(View.GONE);
		idleLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The maximum is reset on each call, so the total may change between calls. The formatted text
	 * is written only when a progress label exists.
	 */
	public void updateProgress(int current, int total) {
		progressBar.setMax(total);
		progressBar.setProgress(current);

		CharSequence string = ProgressFormatter.formatProgress(current, total);
		if (progressText != null) {
			progressText.setText(string);
		}
	}
	
	/**
	 * 手机铃声设置完毕后显示铃声设置结果，否则关闭弹窗
	 */
	public void showResult() {
		// In the phone-ring case, the loading container and the result panel are shown, while the
		// idle panel and the progress panel are hidden.
		if (phoneRingSet) {
			loadingLayout.setVisibility(View.VISIBLE);
			idleLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			progressPanel.setVisibility(View.GONE);
		} else {
			popup.dismiss();
		}
	}

	public void onClick(View view) {
		// Each ring type matches either its row or its icon, so either tap target works. Only the
		// color ring closes the popup, and it clears focusability first. The other types keep the
		// popup open and show a status.
		if (view == colorRingLayout || view == colorRingIcon) {
			if (listener != null) {
				listener.onColorRingSelected();
			}

			if (popup != null) {
				popup.setFocusable(false);
				popup.dismiss();
			}
		} else if (view == phoneRingLayout || view == phoneRingIcon) {
			phoneRingSet = true;
			if (listener != null) {
				listener.onPhoneRingSelected();
			}
			setStatus(R.drawable.btn_setmywork_phonering,
					R.string.set_phonering);
		} else if (view == alarmRingLayout || view == alarmRingIcon) {
			if (listener != null) {
				listener.onAlarmRingSelected();
			}
			setStatus(R.drawable.btn_setmywork_alarmring,
					R.string.set_alarmring);
		} else if (view == smsRingLayout || view == smsRingIcon) {
			if (listener != null) {
				listener.onSmsRingSelected();
			}
			setStatus(R.drawable.btn_setmywork_smsring, R.string.set_smsring);
		} else if (view == pauseButton) {
			if (popupListener != null) {
				popupListener.onPauseClick();
			}
		} else if (view == downloadButton) {
			if (listener != null) {
				listener.onDownload(musicItem);
			}
		} else if (view == shareButton) {
			if (listener != null) {
				listener.onShare(musicItem);
			}
		}
	}

	public void onDismiss() {
		if (popupListener != null) {
			popupListener.onPopupDismiss();
		}
	}

	/**
	 * Returns false so the event is not consumed and click listeners still fire.
	 */
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			highlightView(view);
			break;

		case MotionEvent.ACTION_MOVE:
			highlightView(view);
			break;

		case MotionEvent.ACTION_UP:
			restoreView(view);
			break;

		case MotionEvent.ACTION_CANCEL:
			restoreView(view);
			break;
		}

		return false;
	}

	private void highlightView(View view) {

	}

	/**
	 * Uses the same matching as onClick to reset the touched ring type's icon to its normal
	 * drawable. Other views are left untouched.
	 */
	private void restoreView(View view) {
		if (view == colorRingLayout || view == colorRingIcon) {
			colorRingIcon.setImageResource(R.drawable.btn_setmywork_colorring_enabled);
		} else if (view == phoneRingLayout || view == phoneRingIcon) {
			phoneRingIcon.setImageResource(R.drawable.btn_setmywork_phonering);
		} else if (view == alarmRingLayout || view == alarmRingIcon) {
			alarmRingIcon.setImageResource(R.drawable.btn_setmywork_alarmring);
		} else if (view == smsRingLayout || view == smsRingIcon) {
			smsRingIcon.setImageResource(R.drawable.btn_setmywork_smsring);
		}
	}

	/**
	 * Callbacks for each ring-type choice, plus share and download. Share and download receive
	 * whatever item was given to setMusicItem.
	 */
	public interface RingOperationListener {
		public void onColorRingSelected();

		public void onPhoneRingSelected();

		public void onAlarmRingSelected();

		public void onSmsRingSelected();
		
		//点击分享图标后
		public void onShare(WebMusicItem item);
		
		//点击下载图标后
		public void onDownload(WebMusicItem item);
	}

	/**
	 * Reports popup dismissal and pause-button clicks.
	 */
	public interface PopupListener {
		public void onPopupDismiss();

		public void onPauseClick();
	}
}
