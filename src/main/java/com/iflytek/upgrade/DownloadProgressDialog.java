/*
 * A title-less dialog with a transparent window background that shows download progress for an
 * upgrade. It inflates a layout that carries the given title and description, and shows progress
 * as a bar, a percent label and an "n/100" label, all updated by setProgress. The search key is
 * swallowed. A Back press is reported to the optional CancelListener before the default Dialog
 * handling runs.
 */
package com.iflytek.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.essentialring.R;

/**
 * 升级应用时，显示下载进度的对话框
 */
public class DownloadProgressDialog extends Dialog{

	/**
	 * 进度条
	 */
	private ProgressBar progressBar;
	
	/**
	 * 百分比进度
	 */
	private TextView percentView;
	
	/**
	 * 当前进度/总进度
	 */
	private TextView countView;
	private Context context;
	private CancelListener listener;

	public DownloadProgressDialog(Context context, String title, String content) {
		super(context);
		// The window feature has to be requested before setContentView, which initView calls, so
		// this runs before initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.context = context;
		initView(title, content);
	}

	/**
	 * 初始化
	 * @param title			对话框标题
	 * @param content		对话框描述
	 */
	private void initView(String title, String content) {
		// The view is inflated without a parent because setContentView attaches it to the dialog's
		// window.
		View v = LayoutInflater.from(context).inflate(R.layout.myprogress_dlg, null);
		((TextView)v.findViewById(R.id.title)).setText(title);
		((TextView)v.findViewById(R.id.content)).setText(content);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		percentView = (TextView) v.findViewById(R.id.percent1);
		countView = (TextView) v.findViewById(R.id.percent2);
		setContentView(v);
	}

	/**
	 * 设置当前进度
	 * @param progress
	 */
	public void setProgress(int progress) {
		// The value is treated as a percent of 100 and is not clamped; for example, 42 sets the
		// bar to 42 and the labels to "42%" and "42/100".
		progressBar.setProgress(progress);
		String percent1 = progress + "%";
		String percent2 = progress + "/100";
		percentView.setText(percent1);
		countView.setText(percent2);
	}
	
	/**
	 * 设置取消监听
	 * @param listener
	 */
	public void setCancelListener(CancelListener listener) {
		this.listener = listener;
	}
	
	public interface CancelListener {
		/**
		 * 按返回键时，出现的提示框
		 */
		public void onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the search key so it has no effect while the dialog is up.
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}else{
			// The listener is only notified here. The key still reaches super, so whether the
			// dialog also closes depends on its cancelable setting.
			if(keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
				listener.onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
