/*
 * Shows one-time image tips in a PopupWindow placed above an anchor view, and records per key in a
 * private preferences file that a tip was seen. showColorRingTipOnLayout waits through layout
 * passes until the anchor is visible. Then showDelayed waits 300 ms before showPopup reads the
 * anchor's screen position. The popup appears only if the anchor lies inside the screen band
 * chosen by top. The seen flag is written on dismissal, not on showing, and a single static popup
 * field keeps at most one tip on screen.
 */
package com.iflytek.ui.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.iflytek.essentialring.R;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.ScreenUtil;

public class TipPopupHelper {
    /**
     * Static and shared by every tip; non-null while a tip is showing and reset to null in its
     * dismiss listener.
     */
    private static PopupWindow popup = null;

    public static void showDelayed(final Context context, final View tipcolorRing,
            final View rootView, final int drawable, final boolean top,
            final String preName, final boolean first) {
        // Runs showPopup 300 ms later on the calling thread's looper, with the same arguments.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showPopup(context, tipcolorRing, rootView, drawable, top, preName, first);
            }
        }, 300);
    }

    /**
     * 彩铃上能够看到的时候show出tip
     */
    public static void showColorRingTipOnLayout(final Context context,
            final View tipcolorRing, final View rootView, final boolean top) {
        // 检查是否需要弹出
        boolean showOnceInfor = readTipStatus(context, "show_colorring_tip_status");
        // Once the flag is saved nothing is registered; the listener also re-checks the flag on
        // every layout pass.
        if (showOnceInfor == false) {
            // Stays registered until a pass finds the anchor visible. It then removes itself
            // before scheduling, so one registration schedules at most one popup.
            tipcolorRing.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (tipcolorRing != null && !isColorRingTipShown(context)) {
                        if (tipcolorRing.getVisibility() == View.VISIBLE) {
                            // 只弹一次, 运行一次后, 从这个监听队列中删除
                            tipcolorRing.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            showDelayed(context, tipcolorRing, rootView,
                                    R.drawable.set_colorring_first_tip, top, "show_colorring_tip_status",
                                    true);
                        }
                    }
                }
            });
        }
    }

    public static boolean isColorRingTipShown(final Context context) {
        return readTipStatus(context, "show_colorring_tip_status");
    }

    /**
     * Reads a flag from show_tip_status.xml; a missing key reads as false, meaning the tip has not
     * been seen.
     */
    private static boolean readTipStatus(Context context, String preName) {
        SharedPreferences sp = context.getSharedPreferences("show_tip_status.xml",
                Context.MODE_PRIVATE);
        return sp.getBoolean(preName, false);
    }

    /**
     * 弹出popupwindow
     */
    public static void showPopup(final Context context, View tipcolorRing,
            View rootView, int drawable, boolean top, final String pre, final boolean first) {
        // 使弹出的popup在指定按钮上方
        if (tipcolorRing == null || rootView == null)
            return;

        // A request while another tip is visible is dropped, and its seen flag is not saved.
        if (popup != null && popup.isShowing())
            return;

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawable);
        int[] location = new int[2];
        tipcolorRing.getLocationOnScreen(location);

        int tipHeight = context.getResources().getDrawable(drawable).getIntrinsicHeight();
        // By default x is the anchor's left edge plus a sixth of its width, minus 2; a 120 px
        // anchor at x 30 gives 30 + 20 - 2 = 48. The send-song tip starts at the left edge
        // instead, shifted by an eighth of the width unless first is true.
        int x = location[0] + tipcolorRing.getWidth() / 6 - 2;
        if ("show_send_song_status".equals(pre)) {
            x = location[0];
            if (first == false) {
                x += tipcolorRing.getWidth() / 8;
            }
        }

        // Puts the tip's bottom at the anchor's top, using the drawable's intrinsic height.
        int y = location[1] - tipHeight;
        int maxHeight = ScreenUtil.getScreenHeight(context);
        int showPopHeight = 0;
        // The limit is the screen height minus 40 dp, minus the bottom bar height too when top is
        // true. An anchor whose top is below this limit, or a tip that would start at or above y
        // 0, shows nothing.
        if (top) {
            showPopHeight = (int) (maxHeight
                    - context.getResources().getDimension(R.dimen.bottom_height) - DensityUtil
                        .dipToPx(40.0F, context));
        } else {
            showPopHeight = maxHeight - DensityUtil.dipToPx(40.0F, context);
        }

        if (y > 0 && location[1] < showPopHeight) {
            popup = new PopupWindow(imageView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_background));
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, x, y);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null) {
                        popup.dismiss();
                    }
                }
            });
            // Dismissal by tapping the image or touching outside marks the key as seen for good; a
            // tip skipped by the position check is never marked.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    saveTipStatus(context, pre, true);
                    popup = null;
                }
            });
        }
    }

    /**
     * commit writes the flag synchronously on the calling thread.
     */
    private static void saveTipStatus(Context context, String preName,
            boolean status) {
        SharedPreferences prefs = context.getSharedPreferences("show_tip_status.xml",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(preName, status);
        editor.commit();
    }

}
