/*
 * Base dialog that uses the ListDialog theme, has no title bar and has a transparent decor
 * background. Other dialogs here reuse it. A back-key press first calls the onBackKey hook and
 * then goes through the normal Dialog key handling.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.iflytek.essentialring.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.ListDialog_Theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKey();
        }
        // The event is still passed to Dialog, so the normal back handling runs after the hook. It
        // is not replaced by the hook.
        return super.onKeyDown(keyCode, event);
    }

	protected void onBackKey() {

	}

    protected void showToast(int strId) {
        Toast.makeText(getContext(), strId, Toast.LENGTH_LONG).show();
    }
}
