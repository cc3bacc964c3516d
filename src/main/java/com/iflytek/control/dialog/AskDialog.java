/*
 * A confirm-or-cancel alert dialog. Both buttons send their clicks to onClick, which turns them
 * into calls on an optional AskDialogListener. cancel() reports a cancel as well, so back-key or
 * outside-touch cancels also reach the listener.
 */
package com.iflytek.control.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.iflytek.essentialring.R;

/**
 * 一个询问dialog
 */
public class AskDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private AskDialogListener listener;

	public interface AskDialogListener {
		public void onAskDialogConfirm();

		public void onAskDialogCancel();
	}

	public AskDialog(Context context, String title, String desc) {
		super(context);
		setTitle(title);
		setMessage(desc);
		setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.cancel), this);
	}

	public void setListener(AskDialogListener l) {
		listener = l;
	}

	@Override
	public void cancel() {
		// The listener is optional. It is notified before super.cancel() closes the dialog.
		if (null != listener) {
			listener.onAskDialogCancel();
		}
		super.cancel();
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			if (null != listener) {
				listener.onAskDialogCancel();
			}
			break;
		case DialogInterface.BUTTON_POSITIVE:
			if (null != listener) {
				listener.onAskDialogConfirm();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the search key, so super never handles it.
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
