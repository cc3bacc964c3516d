/*
 * Shows a VIP upgrade screen whose content depends on the user's subscription state, and runs the
 * open-service flow when the button is tapped. createView builds the views and calls
 * initUserStatus, which reads the shared ConfigInfo, picks one of three states, fills either the
 * user-info panel or the open panel, and asks the host activity to refresh its title; getTitle
 * reads the same state. A tap goes to startOpen: operator 1 is handled by a business object from
 * SetCRBizFactory, and any other operator by checkVipTELUNI, which shows a dialog or starts
 * OpenRingHandler. The success callbacks mark the user as subscribed, clear cached ring and user
 * data, redraw the screen through initUserStatus, and show a tip whose OK closes the activity.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.control.LoadingDialog;
import com.iflytek.control.dialog.DiyRingTipDialog;
import com.iflytek.control.dialog.NoticeDialog;
import com.iflytek.control.dialog.OpenDiyRingDialog3;
import com.iflytek.control.dialog.VipDescAdapter;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.DiyRingtoneListener;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.openring.OpenRingResult;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.BasePH20Activity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.bussness.BaseRingBiz;
import com.iflytek.ui.bussness.BusinessManager;
import com.iflytek.ui.bussness.BusinessUtil;
import com.iflytek.ui.bussness.OpenRingHandler;
import com.iflytek.ui.bussness.SetCRBizFactory;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.TextUtil;

import com.iflytek.cache.AudioInfoCache;
import edu.mit.mobile.android.imagecache.ImageCache;

import java.util.ArrayList;

public class UpgradeDiyringLvzuanEntity extends BaseViewEntity implements View.OnClickListener,
 OpenRingHandler.OpenRingListener, BaseRingBiz.OnBizOpenListener, ImageCache.OnImageLoadListener {
    
    /**
     * 已经是铃音用户
     */
    public final static int DLG_STATUS_ISRINGUSER       = 2;

    /**
     * 已经是Diy铃音用户
     */
    public final static int DLG_STATUS_ISDIYUSER        = 1;

    /**
     * 弹出开通彩铃界面
     */
    public final static int DLG_STATUS_NEEDBOTHOPEN     = 3;

    /**
     * Views are looked up once in createView; initUserStatus writes into them, so it must not run
     * before createView.
     */
    private View mOpenLayout;
    private TextView mDescTv1;
    private TextView mDescTv2;
    private ListView mDesListView;
    private View mClickBtn;
    private TextView mClickTitle;
    private TextView mVipFeeTv;
    private TextView mColorringFeeTv;
    
    private TextView mServerQQ;
    private TextView mServerCaller;
    private ImageView mUserIcon;
    private View mUserInfoLayout;
    
    /**
     * Created on the first operator-1 tap and reused after that; it also receives forwarded
     * activity results.
     */
    private BaseRingBiz mBusiness;
    
    private String mRingName;
    private String mBusinessName;
    
    /**
     * Holds one of the DLG_STATUS_ constants and is set only by initUserStatus. Until then it is
     * 0, which matches no constant, so getTitle returns the VIP title.
     */
    private int mDialogStatus;
    
    /**
     * Set only in the DLG_STATUS_ISDIYUSER state and null otherwise, so onDestroy checks it before
     * unregistering.
     */
    private ImageCache mImageCache;
    /**
     * Id of the latest avatar request. onImageLoaded ignores results carrying any other id, so a
     * stale load cannot overwrite a newer one.
     */
    private Integer mMyIconID = null;
    private TextView mVipDesc;
    
    /**
     * 构造
     */
    public UpgradeDiyringLvzuanEntity(Context c, Application application, AnimationActivity activity) {
        // Both names are read once here and used later in the DLG_STATUS_NEEDBOTHOPEN texts.
        super(c, application, activity);
        mRingName = AppConfigManager.getInstance().getConfigInfo().getColoringStr(mContext);
        mBusinessName = AppConfigManager.getInstance().getConfigInfo().getBusinessName(mContext);
    }
    
    /**
     * Chooses the non-operator-1 path from mDialogStatus. The int passed to startOpenDiyRing
     * equals the value of the current status constant, 3 or 2. In the DLG_STATUS_ISDIYUSER state
     * nothing happens.
     */
    private void checkVipTELUNI(ConfigInfo configInfo) {
        
        boolean isNewRing = configInfo.isRingtoneSetable();
        
        boolean isCanOpen = configInfo.isCanOpenDiyRing();
        // When neither service is active: a NoticeDialog if opening is not allowed, a website
        // dialog if opening must go through the official site, and otherwise a direct open
        // request.
        if (mDialogStatus == DLG_STATUS_NEEDBOTHOPEN) {
            if (!isCanOpen) {
                new NoticeDialog(mContext).show();
            } else {
                if (configInfo.isNeedOpenOnOfficeWebsite()) {

                    new OpenDiyRingDialog3(mActivity, null).show();

                } else {
                    startOpenDiyRing(3);
                }
            }
        } else if (mDialogStatus == DLG_STATUS_ISRINGUSER) {
            // An existing ring user can open only when ringtones are settable and opening is
            // allowed; if either is false, a notice is shown.
            if (isNewRing && isCanOpen) {
                startOpenDiyRing(2);
            } else {
                new NoticeDialog(mContext).show();
            }

        }
        
    }
    
    /**
     * Fills the open panel's tip and fee text, and is shared by both states that show that panel.
     */
    private void initDesc1(ConfigInfo configInfo) {
        
        configInfo.getNickName();
        String caller = configInfo.getCaller();
        String companyName = configInfo.getOptSimpCompanyName();
        String shouldKnowStr = mContext.getString(R.string.open_kuyin_vip_user_tip1);
        // The tip resource takes the company name and the caller number, in that order.
        String descStr = String.format(shouldKnowStr, companyName, caller);
        SpannableString ss = new SpannableString(descStr);
        
        if (null != caller) {  
            
            // The red span runs from a fixed offset of 7 characters to the end of the formatted
            // text, and is added only when a caller number exists.
            int start = 7;
            int end = descStr.length();
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.client_normal_red)),
                    start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        mDescTv1.setText(ss);
        String diyFee;
        // A charge type of "8" always shows a fixed fee of 6. Any other type shows the fee from
        // the configuration.
        if ("8".equals(configInfo.getChargeType())) {
            diyFee = "" + 6;
        } else {
            diyFee = configInfo.getDiyFee();
        }
        
        mVipFeeTv.setText(String.format(mContext.getString(R.string.open_kuyin_vip_fee), diyFee));
        
    }
    
    @Override
    public CharSequence getTitle() {
        // The title follows mDialogStatus, which is why initUserStatus ends by calling
        // refreshTitle on the host.
        if (mDialogStatus == DLG_STATUS_ISDIYUSER) {
            return mContext.getString(R.string.mypage_open_lvzuan);
        } else {
            return mContext.getString(R.string.open_kuyin_vip_title);
        }

    }
    
    @Override
    protected View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.open_diyring_layout_at_mine, null);
        mOpenLayout = view.findViewById(R.id.click_open_layout);
        mDescTv1 = ((TextView) view.findViewById(R.id.desc1));
        mDescTv2 = ((TextView) view.findViewById(R.id.desc2));
        
        mClickBtn = view.findViewById(R.id.click_btn);
        mClickTitle = (TextView) view.findViewById(R.id.click_title);
        
        mVipFeeTv = (TextView) view.findViewById(R.id.kuyin_vip_fee);
        mColorringFeeTv = (TextView) view.findViewById(R.id.colorring_fee);
        
        mDesListView = (ListView) view.findViewById(R.id.desc_list);
        
        mUserInfoLayout = view.findViewById(R.id.userinfo_layout);
        mServerQQ = (TextView) view.findViewById(R.id.kuyin_server_qq);
        
        mServerCaller = (TextView) view.findViewById(R.id.kuyin_server_caller);
        
        mUserIcon = (ImageView) view.findViewById(R.id.user_icon);
        mVipDesc = (TextView) view.findViewById(R.id.kuyin_vip_desc);
        
        mClickBtn.setOnClickListener(this);
        
        mDesListView.setAdapter(new VipDescAdapter(mContext));
        
        // Must come after every findViewById above, because it fills those views and sets their
        // visibility.
        initUserStatus();
        
        return view;
    }
    
    /**
     * Works out the state from ConfigInfo and redraws for it. It runs again after activity results
     * and after each successful open, so each branch sets every view it depends on.
     */
    private void initUserStatus() {
        
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        // DIY status is checked first, so a user flagged as both a DIY user and a ring user gets
        // the DLG_STATUS_ISDIYUSER layout.
        if (configInfo.isDiyRingUser2()) {
            mDialogStatus = DLG_STATUS_ISDIYUSER;
        } else if (configInfo.isRingUser2()) {
            mDialogStatus = DLG_STATUS_ISRINGUSER;
        } else {
            mDialogStatus = DLG_STATUS_NEEDBOTHOPEN;
        }
        
        switch (mDialogStatus) {
        case DLG_STATUS_ISDIYUSER:
            mUserInfoLayout.setVisibility(View.VISIBLE);
            mOpenLayout.setVisibility(View.GONE);
            
            mImageCache = MyApplication.getInstance().getImageCache();
            // This method can run several times, so the listener is removed before it is added
            // again.
            mImageCache.unregisterOnImageLoadListener(this);
            mImageCache.registerOnImageLoadListener(this);
            
            String loginUrl = configInfo.getAccountInfo().mHeadPicUrl;
            if (!TextUtil.isBlank(loginUrl)) {
                loadUserImage(loginUrl);
            }
            
            configInfo.getNickName();
            String diyCaller = configInfo.getCaller();
            
            String shouldKnowStr = mContext.getString(R.string.open_kuyin_vip_desc);
            String descStr = String.format(shouldKnowStr, diyCaller);
            SpannableString ss = new SpannableString(descStr);
            
            if (null != diyCaller) {
                
                // Here the red span starts at a fixed offset of 8 characters, because this
                // description uses a different resource from initDesc1.
                int start = 8;
                int end = descStr.length();
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.client_normal_red)),
                        start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            
            mVipDesc.setText(ss);
            
            initQQAndCaller();
            
            break;
        case DLG_STATUS_ISRINGUSER:
            mUserInfoLayout.setVisibility(View.GONE);
            mOpenLayout.setVisibility(View.VISIBLE);
            
            initDesc1(configInfo);
            // A ring user needs only the VIP service, so the separate ring fee line is hidden.
            mColorringFeeTv.setVisibility(View.GONE);
            mClickTitle.setText(R.string.open_kuyin_vip_click_desc);
            
            mDescTv2.setText(R.string.open_kuyin_vip_user_tip4);
            
            break;
        case DLG_STATUS_NEEDBOTHOPEN:
            mUserInfoLayout.setVisibility(View.GONE);
            mOpenLayout.setVisibility(View.VISIBLE);
            
            initDesc1(configInfo);
            
            // A user with neither service must also pay for the ring service, so its fee is shown
            // and the texts are formatted with mRingName.
            mColorringFeeTv.setVisibility(View.VISIBLE);
            mColorringFeeTv.setText(String.format(mContext.getString(R.string.open_colorring_fee), mRingName));
            mClickTitle.setText(String.format(mContext.getString(R.string.open_kuyin_vip_click_desc1), mRingName));

            mDescTv2.setText(String.format(mContext.getString(R.string.open_kuyin_vip_user_tip5), mRingName));
            
            break;
        default:
            break;
        }
        ((BasePH20Activity) mActivity).refreshTitle();
        
    }
    
    /**
     * Requests the avatar at 120x120. Any earlier request recorded in the view tag is cancelled
     * first, so a slower, older load cannot replace the new picture.
     */
    private void loadUserImage(String loginUrl) {
        
        Integer objID = (Integer) mUserIcon.getTag(R.id.ic__load_id);
        if (objID != null) {
            mImageCache.cancel(objID.intValue());
        }
        
        // The URL host is rewritten by FreeFlowHelper before it is parsed.
        String url = FreeFlowHelper.replaceHost(mActivity, loginUrl);
        LogUtil.log("loadimage", "MyPageTabFragment: " + url);
        
        // The new id goes into both mMyIconID and the view tag; the tag is what the next call uses
        // to cancel this request.
        mMyIconID = IdGenerator.getInstance().nextId();
        Uri uri = Uri.parse(url);
        
        mUserIcon.setTag(R.id.ic__load_id, mMyIconID);
        mUserIcon.setTag(R.id.ic__uri, uri);
        
        try {
            Drawable drawable = mImageCache.loadImage(mMyIconID.intValue(), uri, 120, 120);
            // A null result means the image is not in the cache yet. The placeholder stays until
            // onImageLoaded delivers it under this id.
            if (drawable != null) {
                mUserIcon.setImageDrawable(drawable);
            } else {
                mUserIcon.setImageResource(R.drawable.auther_img);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mUserIcon.setImageResource(R.drawable.auther_img);
        }
    }
    
    /**
     * Fills the support QQ and phone lines from the server config. If no config result is loaded,
     * both keep their layout text.
     */
    private void initQQAndCaller() {
        
        QueryConfigsResult queryConfigsResult = MyApplication.getInstance().getConfigsResult();
        if (queryConfigsResult != null) {
            
            ArrayList<String> qqList = queryConfigsResult.mQQList;
            if (qqList != null && !qqList.isEmpty()) {
                
                // Only the first two entries are shown. For example, ["A","B","C"] with separator
                // "/" gives "A/B". A blank separator is replaced by a default one.
                if (qqList.size() >= 2) {
                    String qqSep = queryConfigsResult.mQQSep;
                    if (TextUtil.isBlank(qqSep)) {
                        qqSep = "、";
                    }
                    

                    String qqStr = qqList.get(0) + qqSep + qqList.get(1);
                    mServerQQ.setText(String.format("官方QQ群：%s", qqStr));
                    
                } else {
                    
                    mServerQQ.setText(String.format("官方QQ群：%s", qqList.get(0)));
                }
            } else {
                
                // A null or empty list falls back to the bundled string resource.
                String qqStr = mContext.getString(R.string.official_qq);
                mServerQQ.setText(String.format("官方QQ群：%s", qqStr));
            }
            
            ArrayList<String> callerList = queryConfigsResult.mCallerList;
            if (callerList != null && !callerList.isEmpty()) {
                
                if (callerList.size() >= 2) {
                    String callerSep = queryConfigsResult.mCallerSep;
                    if (TextUtil.isBlank(callerSep)) {
                        callerSep = "、";
                    }
                    
                    String callerStr = callerList.get(0) + callerSep + callerList.get(1);
                    mServerCaller.setText(String.format("VIP客服电话：%s", callerStr));
                    
                } else {
                    
                    // A single phone number is shown without a separator.
                    mServerCaller.setText(String.format("VIP客服电话：%s", callerList.get(0)));
                }
                
            } else {
                
                mServerCaller.setText(String.format("VIP客服电话：%s", mContext.getString(R.string.open_kuyin_server_caller_num)));
            }
        }
    }
    
    /**
     *  开通业务
     */
    private void startOpen() {

        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if (null == configInfo) {
            
            return;
        }
        int operator = configInfo.getOperator();
        if (operator == 1) {
            
            // The business object is built once, with this entity as its open listener. onPrepare
            // runs again on every tap.
            if (null == mBusiness) {
                mBusiness = SetCRBizFactory.create(1, mActivity, null, null);
                mBusiness.setBizOpenListener(this);
            }
            mBusiness.onPrepare();
            
        } else {
            
            checkVipTELUNI(configInfo);
        }
    }
    
    /**
     * Requests the service through the shared OpenRingHandler. If the caller number is blank, it
     * returns without any request or message.
     */
    private void startOpenDiyRing(int diyRintType) {
        String caller = AppConfigManager.getInstance().getConfigInfo().getCaller();
        if (!TextUtil.isBlank(caller)) {
            OpenRingHandler handler = BusinessManager.getInstance().getOpenRingHandler();
            // The handler is shared, so the listener is set on every call to route its results
            // back to this entity.
            handler.setListener(this);
            handler.openRing(mContext, caller, null, diyRintType, "0001",
                    BusinessUtil.getOpenRingParams());
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 1002 and 1004 are handled, and only with RESULT_OK. The screen is
        // redrawn before the result is forwarded to mBusiness, if one exists.
        switch (requestCode) {
        case 1002:
        case 1004:
            if (resultCode == Activity.RESULT_OK) {
                initUserStatus();
                if (null != mBusiness) {
                    mBusiness.onActivityResult(requestCode, data);
                }
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onOpenBizSuccess(boolean isUseBss) {
        
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        if (!isUseBss && configInfo.isDiyRingUser2()) {
            String desc = mContext.getString(R.string.open_kuyin_vip_success_tip);
            final DiyRingTipDialog diyRingTipDialog = new DiyRingTipDialog(mContext, desc, true, false);
            diyRingTipDialog.setListener(new DiyRingTipDialog.OnTipOkListener() {
                
                @Override
                public void onTipOk() {
                    
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                    
                }
            });
            diyRingTipDialog.show();
            
        }
        initUserStatus();
        
    }

    public void onOpenBizFailed(int operator, int statusCode, String errorMsg) {
        
    }
    @Override
    public void onClick(View v) {
        // Only the open button triggers the flow.
        if (v == mClickBtn) {
            startOpen();
        }
        
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        
        
    }

    @Override
    public void onDestroy() {
        // Stops the shared image cache from calling back into this entity after it is destroyed.
        if (mImageCache != null) {
            mImageCache.unregisterOnImageLoadListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int reqType) {
        
        
    }
    
    /**
     * Records a successful open. Both status flags must be set before initUserStatus runs, so that
     * it reads the new state and shows the DIY-user panel.
     */
    private void onHttpRequestSucc(BaseResult result, int type) {
        String desc = mContext.getString(R.string.open_kuyin_vip_success_tip);
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        
        if (result instanceof OpenRingResult) {
            OpenRingResult openRingResult = (OpenRingResult) result;
            
            // Only an OpenRingResult carries business info to store. For any other result type,
            // just the status flags are updated.
            configInfo.setUserBussnessInfo(openRingResult.getUserBussnessInfo());
            
        }
        
        configInfo.setUserDIYRingStatus2("1", true,mContext);
        configInfo.setUserRingStatus2("1", true);
        
        String userId = configInfo.getUserId();
        
        // Cached ring and user data for this user id is dropped, so later reads fetch fresh data.
        AudioInfoCache.removeRingCache("1", userId);
        AudioInfoCache.removeUserCache("1", userId);
        
        initUserStatus();
        
        // Confirming the tip closes the host activity, if there is one.
        final DiyRingTipDialog diyRingTipDialog = new DiyRingTipDialog(mContext, desc, true, false);
        diyRingTipDialog.setListener(new DiyRingTipDialog.OnTipOkListener() {
            
            @Override
            public void onTipOk() {
                
                if (mActivity != null) {
                    mActivity.finish();
                }
                
            }
        });
        diyRingTipDialog.show();
    }
    
    @Override
    public void onNeedRegRingtoneUser(int diyOfType, String noticeStr) {
        
    }
    
    @Override
    public void onDiyTipError(final String tip) {
        
        ((Activity) mContext).runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
                
            }
        });
        
    }
    
    public void onStartUpload(String tip) {
        
    }
    
    public void onDiyNeedLogin(String tip) {
        
    }
    
    @Override
    public void onDiyRingtoneSuccess(int type, DiyRingtoneListener listener, final BaseResult result) {
        
        // Only type 104 is handled. It is moved to the UI thread because onHttpRequestSucc updates
        // views and shows a dialog.
        if (104 == type) {
            
            ((Activity) mContext).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    onHttpRequestSucc(result, 104);
                }
            });
        }
        
    }
    
    @Override
    public void onImageLoaded(int objId, Uri uri, Drawable drawable) {
        // The comparison unboxes mMyIconID, so the null check must come first. Loads with any
        // other id are ignored.
        if (mMyIconID != null && mMyIconID == objId) {
            mUserIcon.setImageDrawable(drawable);
        }
    }
    
}
