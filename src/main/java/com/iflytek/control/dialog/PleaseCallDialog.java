/*
 * Builds, on first show, a dialog telling the user to call the operator hotline to enable the
 * ring-back service. The hotline number comes from the app configuration and fills both the OK
 * button label and the dial intent; OK opens the phone dialer with that number and closes the
 * dialog, while cancel only closes it.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;

/**
 * 提示用户去拨打对应的彩铃开通热线
 *
 */
public class PleaseCallDialog implements View.OnClickListener{

	private BaseDialog dialog;
	private TextView descText;
	private TextView okButton;
	private View cancelButton;
	private Context context;

	public PleaseCallDialog(Context context) {
		 this.context = context;
	}

	/**
	 * 创建提示框
	 */
	private void createDialog() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.please_call_opencolorring_dialog, null);
		descText = (TextView) contentView.findViewById(R.id.desc);
		okButton = (TextView) contentView.findViewById(R.id.dlg_ok);
		cancelButton = contentView.findViewById(R.id.dlg_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The inflated view is placed into a BaseDialog, and bindText runs after the text views
		// are found.
		dialog = new BaseDialog(context);
		dialog.setContentView(contentView);
		bindText();
	}
	
	private void bindText() {
		descText.setText(R.string.open_ring_by_caller);
		
		// The button label format receives two arguments: the configured hotline number and a
		// fixed service name.
		String okText = String.format(context.getString(R.string.open_ring_by_caller_btn_tip), AppConfigManager.getInstance().getConfigInfo().getOptCompanyCaller(), "彩铃");
		okButton.setText(okText);
	}
	
	/**
	 * 显示对话框
	 */
	public void show() {
		// The dialog is created only once and reused on later calls.
		if(dialog == null) {
			createDialog();
		}
		dialog.show();
	}
	
	/**
	 * 关闭和隐藏提示框
	 */
	public void dismiss() {
		// Calling dismiss before any show does nothing, since no dialog exists yet.
		if(dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if(v == okButton) {
			Intent intent = new Intent();    
			// ACTION_DIAL opens the dialer with the number filled in; the user still places the
			// call.
			intent.setAction(Intent.ACTION_DIAL);    
			intent.setData(Uri.parse("tel:" + AppConfigManager.getInstance().getConfigInfo().getOptCompanyCaller()));    
			
			// An AnimationActivity context starts the dialer with slide-in and slide-out
			// transition animations.
			if(context instanceof AnimationActivity) {
				((AnimationActivity)context).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
			} else {
				context.startActivity(intent);
			}
			
			dismiss();
		} else if(v == cancelButton) {
			dismiss();
		}
	}


}
