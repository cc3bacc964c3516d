/*
 * Drives a screen that offers a mobile-data package, which can come bundled with a ring service.
 * The constructor reads the shared ConfigInfo once and fixes one of three dialog statuses.
 * createView builds the page from two asset bitmaps and the configured fee. A click on the open
 * button either shows a dialog or starts an OpenRingHandler request, with this object as the
 * listener. Success on action 104 updates config and cache state and shows a tip dialog that
 * closes the activity. onDestroy frees the bitmaps.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.internal.ViewCompat;
import com.iflytek.cache.AudioInfoCache;
import com.iflytek.control.BitmapMgr;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.TextViewGroup;
import com.iflytek.control.dialog.DiyRingTipDialog;
import com.iflytek.control.dialog.OpenDiyRingDialog3;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.DiyRingtoneListener;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.openring.OpenRingResult;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.bussness.BusinessManager;
import com.iflytek.ui.bussness.BusinessUtil;
import com.iflytek.ui.bussness.OpenRingHandler;
import com.iflytek.utility.TextUtil;

public class OpenUnicomFreeFlowDiyRingViewEntity extends BaseViewEntity implements View.OnClickListener, OpenRingHandler.OpenRingListener {

    public static final String BG = "drawable/unicom_freflow_bg.png";

    public static final String IMAGE = "drawable/unicom_free_flow_image.png";

    private TextViewGroup mNotices;

    private View mOpenView;

    private TextView mFeeInfoView;

    private TextView mLvZuanView;

    /* 1：需至官网开通，2：开通流量包同时开通彩铃, 3：已是彩铃用户，只开通流量包 */
    public static final int DLG_STATUS_NOTRINGUSER_CANNOT_OPEN = 1;
    public static final int DLG_STATUS_NOTRINGUSER_CAN_OPEN = 2;
    public static final int DLG_STATUS_ISRINGUSER = 3;

    /**
     * Starts at the most restrictive case. The constructor always overwrites it, and
     * openFreeFlowDiyRing switches on it.
     */
    private int mDialogStatus = DLG_STATUS_NOTRINGUSER_CANNOT_OPEN;

    /**
     * This and mBusinessName are read once at construction and used only to fill in the success
     * message.
     */
    private String mRingName;
    
    private String mBusinessName;

    private Bitmap mFreeFlowBGImage = null;

    private Bitmap mFreeFlowImage = null;

    /**
     * Ignores the src attribute and always returns the same drawable at its intrinsic size. Every
     * img tag in the tip therefore shows this one icon.
     */
    Html.ImageGetter mGetter = new Html.ImageGetter() {
        @SuppressWarnings("deprecation")
        public Drawable getDrawable(String source) {
            Drawable d = null;
            d = mContext.getResources().getDrawable(R.drawable.ringtype_kuyin1);
            int height = d.getIntrinsicHeight();
            d.setBounds(0, 0, d.getIntrinsicWidth(), height);
            return d;
        }
    };

    /**
     * The ring-user check comes first, so a ring user gets DLG_STATUS_ISRINGUSER even when the
     * config also demands opening on the website.
     */
    public OpenUnicomFreeFlowDiyRingViewEntity(Context context, Application application, AnimationActivity activity) {
        super(context, application, activity);
        ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
        if (info.isRingUser2()) {
            // 已开通彩铃用户，只为其开通流量包
            mDialogStatus = DLG_STATUS_ISRINGUSER;
        } else {
            if (info.isNeedOpenOnOfficeWebsite()) {
                // 彩铃及流量包都不能从客户端开通，需要至官网开通彩铃
                mDialogStatus = DLG_STATUS_NOTRINGUSER_CANNOT_OPEN;
            } else {
                /* 开通流量包同时开通彩铃业务 */
                mDialogStatus = DLG_STATUS_NOTRINGUSER_CAN_OPEN;
            }
        }
        mRingName = AppConfigManager.getInstance().getConfigInfo().getColoringStr(mContext);
        mBusinessName = AppConfigManager.getInstance().getConfigInfo().getBusinessName(mContext);
    }

    @Override
    protected View createView() {
        // Both bitmaps loaded below are kept in fields so onDestroy can recycle them. A failed
        // load just leaves the default background or image.
        View popWin = LayoutInflater.from(mContext).inflate(R.layout.register_unicom_freeflow_layout, null);

        mFreeFlowBGImage = BitmapMgr.loadBitmap(mContext, BG, BitmapMgr.EBitmap.ARGB_8888);
        if (null != mFreeFlowBGImage) {
            Drawable dr = new BitmapDrawable(mContext.getResources(), mFreeFlowBGImage);
            View top = popWin.findViewById(R.id.free_flow_bg);
            ViewCompat.setBackground(top, dr);
        }

        mFreeFlowImage = BitmapMgr.loadBitmap(mContext, IMAGE, BitmapMgr.EBitmap.ARGB_8888);
        if (null != mFreeFlowImage) {
            ImageView imageView = (ImageView) popWin.findViewById(R.id.image);
            imageView.setImageBitmap(mFreeFlowImage);

            ViewGroup.LayoutParams layout = imageView.getLayoutParams();
            // Scales the image by screen width against a 720-pixel base. A 480-wide screen gives
            // rate 1, so a 300-pixel bitmap becomes 480*300/720 = 200. A 1080-wide screen is
            // clamped to 720 with rate 1.5, so the same bitmap becomes 450. The products are
            // float, and the cast truncates.
            int widthPixel = MyApplication.getInstance().initActivityHelper(mActivity).width;

            // 分辨率大于720p时需做缩放处理
            int standardPixel = 720;
            float rate = 1f;
            if (widthPixel > standardPixel) {
                rate = 1.5f;
                widthPixel = standardPixel;
            }

            int currentWidth = (int) (widthPixel * rate * mFreeFlowImage.getWidth() / standardPixel);
            int currentHeight = (int) (widthPixel * rate * mFreeFlowImage.getHeight() / standardPixel);
            layout.height = currentHeight;
            layout.width = currentWidth;
        }

        mFeeInfoView = (TextView) popWin.findViewById(R.id.fee);
        mOpenView = popWin.findViewById(R.id.open_diy_ring);
        mLvZuanView = (TextView) popWin.findViewById(R.id.lvzuan_tip);

        // A blank configured fee falls back to 10. The same fee string feeds both the fee line and
        // the formatted notice text.
        String fee = AppConfigManager.getInstance().getConfigInfo().getFreeFlowFee();
        if (TextUtil.isBlank(fee)) {
            fee = "10";// 默认资费为10元
        }
        String feeInfo = fee + "元/月";
        ConfigInfo mConfigInfo = AppConfigManager.getInstance().getConfigInfo();
        // Appends the bundled-ring sentence under the same condition that makes the constructor
        // choose DLG_STATUS_NOTRINGUSER_CAN_OPEN. Here the condition is re-read from config when
        // the view is built.
        if (mConfigInfo != null && !AppConfigManager.getInstance().getConfigInfo().isRingUser2() // 不是彩铃用户
                && !mConfigInfo.isNeedOpenOnOfficeWebsite()) { // 可在客户端开通
            feeInfo += "，同时为你开通炫铃基本功能，费用详询当地运营商";
        }
        mFeeInfoView.setText(feeInfo);
        mOpenView.setOnClickListener(this);
        mNotices = (TextViewGroup) popWin.findViewById(R.id.text_notice);

        String noticeTxt = String.format(mContext.getString(R.string.unicom_freeflow_notice), fee);
        mNotices.setText(noticeTxt, R.layout.unicom_freeflow_textview, 5f);

        CharSequence txt = formatLVZuanTip();
        mLvZuanView.setText(txt);

        return popWin;
    }

    /**
     * Wraps the tip in HTML so the img tag is turned into the mGetter icon inline with the text.
     */
    private CharSequence formatLVZuanTip() {
        String comment = "<html>赠送" + mActivity.getString(R.string.app_name)
                + "VIP功能，全场免费更换带有<img src='2130838045'/>的炫铃哦！还能自己录制炫铃~</html>";

        CharSequence txt = Html.fromHtml(comment, mGetter, null);

        return txt;

    }

    @Override
    public CharSequence getTitle() {
        return mActivity.getString(R.string.app_name) + "联通流量包";
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(View view) {
        if (view == mOpenView) {
            openFreeFlowDiyRing();
        }
    }

    /**
     * Only the two statuses that can open from the client reach the network. They differ in ring
     * type: 3 opens the package together with the ring service, and 2 opens the package alone.
     * Both use business code "0002".
     */
    private void openFreeFlowDiyRing() {
        switch (mDialogStatus) {
            case DLG_STATUS_NOTRINGUSER_CANNOT_OPEN:
                new OpenDiyRingDialog3(mActivity, null).show();
                break;
            case DLG_STATUS_NOTRINGUSER_CAN_OPEN:
                // 开通流量包同时开通彩铃业务
                startOpenDiyRing(3, "0002");
                break;
            case DLG_STATUS_ISRINGUSER:
                // 为彩铃用户开通流量包
                startOpenDiyRing(2, "0002");
                break;
        }

    }

    /**
     * Returns silently when the caller string is null or empty, so no request is made and the user
     * gets no feedback. The listener is set before openRing so that the handler's callbacks reach
     * this object.
     */
    private void startOpenDiyRing(int ringType, String bizCode) {
        String caller = AppConfigManager.getInstance().getConfigInfo().getCaller();
        if (caller == null || "".equalsIgnoreCase(caller)) {
            return;
        }

        OpenRingHandler openRingHandlder = BusinessManager.getInstance().getOpenRingHandler();
        openRingHandlder.setListener(this);

        openRingHandlder.openRing(mContext, caller, null, ringType, bizCode, BusinessUtil.getOpenRingParams());
    }

    /**
     * 开通彩铃成功之后的处理
     */
    @Override
    public void onDiyRingtoneSuccess(int action, DiyRingtoneListener requestWorker, final BaseResult result) {
        // Only action 104 is handled, and other actions are ignored. Casting mContext to Activity
        // assumes the context passed in is an Activity. Work is posted to the UI thread because it
        // updates config and shows a dialog.
        if (104 == action) {// 开通彩铃功能成功
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onHttpRequestSucc(result, 104);
                }
            });
        }
    }

    /**
     * The message names both services only when both were opened. Every other status gets the
     * package-only message.
     */
    private void onHttpRequestSucc(final BaseResult result, final int action) {
        // 开通成功，弹出提示框
        String buf = null;
        if (mDialogStatus == DLG_STATUS_NOTRINGUSER_CAN_OPEN) {
            buf = String.format(mContext.getString(R.string.open_both_bli_success), mBusinessName, mRingName);
        } else {
            buf = String.format(mContext.getString(R.string.open_diyring_sucess), mBusinessName);
        }

        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        // The result must be an OpenRingResult, or the cast throws. The status writes that follow
        // mark ring, DIY-ring, package and new-ring states as "1" on both success paths.
        final OpenRingResult openRingResult = (OpenRingResult) result;
        // 设置用户彩铃开通状态
        configInfo.setUserBussnessInfo(openRingResult.getUserBussnessInfo());
        // 记录用户开通彩铃基本功能业务
        configInfo.setUserDIYRingStatus2("1", true, mContext);
        // 记录彩铃用户状态
        configInfo.setUserRingStatus2("1", true);
        // 记录流量包业务开通状态
        AudioInfoCache.saveFreeFlowStatus("1", configInfo.getUserId());
        // 记录彩铃功能开通状态
        AudioInfoCache.saveNewRingStatus("1", configInfo.getUserId());

        // Confirming the tip finishes the hosting activity. The mActivity null check keeps the
        // dialog from crashing if no activity was given.
        DiyRingTipDialog dlg = new DiyRingTipDialog(mContext, buf, true, true);
        dlg.setListener(new DiyRingTipDialog.OnTipOkListener() {
            /** 确定后关闭当前界面 */
            @Override
            public void onTipOk() {
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
        dlg.show();

    }

    @Override
    public void onDiyTipError(final String err) {
        // Posted to the UI thread because the handler may report errors from a background thread,
        // and a Toast must be shown from the main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting each field to null after recycle stops a second onDestroy from recycling the
        // same bitmap again.
        if (mFreeFlowBGImage != null) {
            mFreeFlowBGImage.recycle();
            mFreeFlowBGImage = null;
        }
        if (mFreeFlowImage != null) {
            mFreeFlowImage.recycle();
            mFreeFlowImage = null;
        }
    }

    /**
     * 需要注册彩铃用户
     */
    @Override
    public void onNeedRegRingtoneUser(int action, String info) {
    }

    @Override
    public void onTimeout(LoadingDialog dialog, final int msgId) {

    }

    public void onDiyNeedLogin(String errMsg) {
    }

    public void onStartUpload(String errMsg) {

    }
}
