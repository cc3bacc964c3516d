/*
 * Builds a dialog with the MyDialog_Theme style, no title bar and a transparent decor background,
 * ready for callers to fill with content.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;

import com.iflytek.essentialring.R;

public class PlainDialog extends Dialog
{

	public PlainDialog(Context context)
	{
		super(context, R.style.MyDialog_Theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	}
}
