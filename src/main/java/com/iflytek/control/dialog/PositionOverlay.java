/*
 * Puts a TextView straight into the window through WindowManager and hides it again one second
 * after the latest update. The constructor adds the view while it is invisible. Both
 * showWithVisibility and showText replace the single pending hide message, so a burst of updates
 * keeps the view up until the updates stop. The view stays attached until removeView is called.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.essentialring.R;

/**
 * Shows a small toast-like position indicator over the window that hides
 * itself shortly after each update.
 */
public class PositionOverlay
{
	private TextView indicatorView;

	private WindowManager windowManager;

	/**
	 * Built with the no-argument constructor, so it is bound to the constructing thread's looper
	 * and the hide runs there; message code 0 is the only one used.
	 */
	private Handler hideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (indicatorView != null)
			{
				indicatorView.setVisibility(View.INVISIBLE);
			}
		}
	};

	public PositionOverlay(Context context)
	{
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = LayoutInflater.from(context);
		indicatorView = (TextView) inflater.inflate(R.layout.list_position, null);
		indicatorView.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so keys and touches pass through to the window beneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(indicatorView, lp);
	}

	public TextView getView()
	{
		return indicatorView;
	}

	public void showWithVisibility(int visibility)
	{
		if (indicatorView != null)
		{
			indicatorView.setVisibility(visibility);
		}
		// Dropping the queued message first means the view hides one second after the last call,
		// not the first.
		hideHandler.removeMessages(0);
		hideHandler.sendEmptyMessageDelayed(0, 1000);

	}

	/**
	 * Only changes the text and restarts the hide timer; it never makes an invisible view visible.
	 */
	public void showText(String position)
	{
		hideHandler.removeMessages(0);
		hideHandler.sendEmptyMessageDelayed(0, 1000);

		if (indicatorView != null)
		{
			indicatorView.setText(position);
		}
	}

	public void removeView()
	{
		if (windowManager != null && indicatorView != null)
		{
			windowManager.removeView(indicatorView);
		}
	}
}
