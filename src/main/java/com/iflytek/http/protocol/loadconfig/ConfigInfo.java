/*
 * Holds the app's runtime configuration and the signed-in user's account and business state, as
 * parsed from server responses and from a private XML file. load reads that file through
 * ConfigXmlCodec and checks it against the installed app. If the file is missing or fails a check,
 * load uses the bundled default XML instead and saves the result. save queues an async writer task
 * that calls toXML to write the file back. mergeConfig folds a fresh response into the live
 * instance. Most getters delegate to UserBusinessInfo or AccountInfo and return null, false, "0"
 * or "-1" when that object is absent.
 */
package com.iflytek.http.protocol.loadconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.iflytek.AppConstants;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.querydefaultring.QueryDefRingResult;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.AsyncWriterThreadPoll;
import com.iflytek.utility.AudioFileUtils;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.NumberUtils;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implementing XmlWritable lets the async writer queued by save serialize this object through
 * toXML.
 */
public class ConfigInfo extends BaseResult implements AsyncWriterThreadPoll.XmlWritable {

    private static final long serialVersionUID = 1L;

    /**
     * One name serves as the private file read by load and written by save, and also as both the
     * SharedPreferences file and the key holding legacy XML.
     */
    private static String CONFIG_FILE = "config";

    /**
     * Starts at the default constant; only mergeConfig and resetToOldUrl change it, since
     * setBaseUrl discards its argument.
     */
    private String mBaseUrl = AppConstants.DEFAULT_BASE_URL;

    private String mPublicUrl; // 公网地址

    private String mAppUrl;// 配置入口

    private String mCheck; // 预留字段，作校验

    private boolean mAutoLogin = false;

    private String mDownFrom = null;

    private String mVersionName = null;

    private String mNeedupdate;

    private String mUpdateInfo;

    private String mUpdateVersion;

    private String mDownloadUrl;

    private String mUid;

    private String mSid;

    private String mFriendRecommend;

    private String mSysTime;

    private String mLoginPwd;

    private String mLoginStatus;

    private String mAppId = null;

    private String mOpenringtoneTypeDesc;

    private BusinessPermission mPermission;

    // 业务信息
    private UserBusinessInfo mUserBussnessInfo;

    private String mRingConfirm = "0";// 是否需要订购SP后再订购铃声客户端，0不需要，1需要

    private String mLoginType = "0";

    /**
     * Overwritten by mergeConfig, but isNeedOpenOnOfficeWebsite reads the value held in
     * mUserBussnessInfo rather than this field.
     */
    private String mOpenRingtoneType = "-1";

    /**
     * Created non-null here, but mergeConfig replaces it with the other instance's list reference,
     * so both objects then share one list.
     */
    private List<String> mSMSDownNoList = new ArrayList<String>();

    private String mSMSUpLinkNo;

    private String mSMSUpLink;

    /**
     * Set by mergeConfig just before the base URL is replaced, so resetToOldUrl can switch back.
     */
    private String mOldBaseUrl;

    /**
     * Set only when mergeConfig sees a different public URL, so it can be null or left over from
     * an earlier merge.
     */
    private String mOldPubUrl;

    /**
     * Set true by mergeConfig when the base URL changes; mergeConfig never clears it, only
     * setUrlChanged can.
     */
    private boolean mIsUrlChanged = false;

    private String mPushInfoStartTime;

    private String mPushInfoEndTime;

    private String mPushInfoInterval;

    private String mSearchHint;

    private String mVSearchHint;

    /**
     * The SharedPreferences file and key that saveAuthTime writes and getAuthTime reads.
     */
    public static final String AUTH_TIME_FILE_NAME = "com.iflytek.ringdiy.auth_time_file_name";

    public static final String AUTH_TIME_KEY = "auth_time_key";

    private AccountInfo mAccountInfo;

    private FreeTips mFreeTips;

    /**
     * Stays null until addFreeFlowItem or setFreeFlowList supplies a list.
     */
    private List<FreeFlowItem> mFreeFlowList;

    /**
     * Set by load: false when the stored file passes every check, true when the bundled default
     * config is used.
     */
    private boolean mIsFirstStart = false;

    /**
     * Null items are ignored, and the list is created on the first non-null add.
     */
    public void addFreeFlowItem(FreeFlowItem item) {
        if (item != null) {
            if (mFreeFlowList == null) {
                mFreeFlowList = new ArrayList<FreeFlowItem>();
            }
            mFreeFlowList.add(item);
        }
    }

    /**
     * No null or duplicate check, so repeated numbers are appended as given.
     */
    public void addSMSDownNo(String no) {
        mSMSDownNoList.add(no);
    }

    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    public boolean getAutoLogin() {
        return mAutoLogin;
    }

    /**
     * Passes the raw mBaseUrl through FreeFlowHelper, so the result can differ from the stored
     * field that mergeConfig compares against.
     */
    public String getBaseUrl() {
        return FreeFlowHelper.resolveHostUrl(MyApplication.getInstance(), mBaseUrl);
    }

    /**
     * Operator type 2 selects the alternate string; any other type, or no account at all, yields
     * the default.
     */
    public String getBusinessName(Context context) {
        AccountInfo info = this.getAccountInfo();
        if (info != null && info.mOptType == 2) {
            return context.getString(R.string.unicom_business_name);
        }
        return context.getString(R.string.business_name);
    }

    public BusinessPermission getBussnessPermission() {
        if (mUserBussnessInfo != null) {
            return mUserBussnessInfo.getPermission();
        }
        return null;
    }

    /**
     * Prefers the caller from business info and falls back to the account's caller; returns null
     * when neither is available.
     */
    public String getCaller() {
        String caller = null;
        if (mUserBussnessInfo != null) {
            caller = mUserBussnessInfo.getCaller();
        }
        if (caller == null && mAccountInfo != null) {
            caller = mAccountInfo.getCaller();
        }
        return caller;
    }

    /**
     * Requires hasCaller, which checks only the account's caller, yet reads the province from
     * business info; either check failing yields null.
     */
    public String getCallerProvince() {
        String province = null;
        if (hasCaller() && mUserBussnessInfo != null) {
            RingBusinessInfo businessInfo = mUserBussnessInfo.getBusinessInfo();
            if (businessInfo != null) {
                province = businessInfo.getProvince();
            }
        }
        return province;
    }

    public String getChargeType() {
        String chargeType = null;
        if (mAccountInfo != null) {
            chargeType = mAccountInfo.getChargeType();
        }
        return chargeType;
    }

    public String getCheck() {
        return mCheck;
    }

    public String getColoringStr(Context context) {
        AccountInfo info = getAccountInfo();
        if (info != null && info.mOptType == 2) {
            return context.getResources().getString(R.string.xuanling);
        }
        return context.getResources().getString(R.string.ring);
    }

    public QueryDefRingResult.DefaultRingInfo getDefRingInfo() {
        QueryDefRingResult.DefaultRingInfo info = null;
        if (mUserBussnessInfo != null) {
            info = mUserBussnessInfo.getDefRingInfo();
        }
        return info;
    }

    public String getDiyFee() {
        UserBusinessInfo info = getUserBussnessInfo();
        if (info != null) {
            return info.getDiyFee();
        }
        return null;
    }

    public String getDiyFreeFlowFee() {
        UserBusinessInfo info = getUserBussnessInfo();
        if (info != null) {
            return info.getFreeFlowFee();
        }
        return null;
    }

    public String getDiyRingStatus() {
        String status = null;
        if (mUserBussnessInfo != null) {
            status = mUserBussnessInfo.getDiyRingStatus();
        }
        return status;
    }

    public String getDownFrom() {
        return mDownFrom;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getFreeFlowFee() {
        if (mUserBussnessInfo != null) {
            return mUserBussnessInfo.getFreeFlowFee();
        }
        return null;
    }

    public List<FreeFlowItem> getFreeFlowList() {
        return mFreeFlowList;
    }

    public FreeTips getFreeTips() {
        return mFreeTips;
    }

    public String getFriendRecommend() {
        return mFriendRecommend;
    }

    public String getInnerAppId() {
        return mAppId;
    }

    public String getLoginPwd() {
        return mLoginPwd;
    }

    public String getLoginStatus() {
        return mLoginStatus == null ? "0" : mLoginStatus;
    }

    public String getLoginType() {
        return mLoginType;
    }

    /**
     * Returns 0 when there is no account or amount; otherwise the string is parsed by
     * NumberUtils.parseLong.
     */
    public long getMoney() {

        if (mAccountInfo == null || mAccountInfo.mMoney == null) {
            return 0;
        }
        return NumberUtils.parseLong(mAccountInfo.mMoney);
    }

    /**
     * The String form of getMoney's data: "0" when absent, otherwise the value from
     * NumberUtils.parseNumber as text.
     */
    public String getMoneyCount() {
        if (mAccountInfo == null)
            return "0";
        if (mAccountInfo.mMoney == null)
            return "0";
        return String.valueOf(NumberUtils.parseNumber(mAccountInfo.mMoney));
    }

    public String getNeedupdate() {
        return mNeedupdate;
    }

    public String getNickName() {
        String nickName = null;
        if (mAccountInfo != null) {
            nickName = mAccountInfo.formatNickName();
        }
        return nickName;
    }

    public String getOpenDiyRingFeeInfo() {
        if (mUserBussnessInfo != null) {
            return mUserBussnessInfo.getOpenDiyRingFeeInfo();
        }
        return null;
    }

    public String getOpenRingTypeDesc() {
        if (mUserBussnessInfo != null) {
            return mUserBussnessInfo.getOpenRingtoneTypeDesc();
        }
        return null;
    }

    public String getOpenRingtoneFeeInfo() {
        if (mUserBussnessInfo != null) {
            return mUserBussnessInfo.getOpenRingtoneFeeInfo();
        }
        return null;
    }

    private String getOpenRingtoneType() {
        if (mUserBussnessInfo != null) {
            return mUserBussnessInfo.getOpenRingtoneType();
        }
        return null;
    }

    /**
     * 0 when no account is loaded; optValid accepts only 1 to 3.
     */
    public int getOperator() {
        int iOperator = 0;
        AccountInfo info = this.getAccountInfo();
        if (info != null) {
            iOperator = info.mOptType;
        }
        return iOperator;
    }

    /**
     * Maps operator types 1, 2 and 3 to three fixed strings; any other type, including the 0 used
     * when no account exists, returns the type-1 string.
     */
    public String getOptCompanyCaller() {
        AccountInfo info = this.getAccountInfo();
        if (info != null) {
            if (info.mOptType == 1) {
                return "12530222";
            } else if (info.mOptType == 2) {
                return "10010";
            } else if (info.mOptType == 3) {
                return "10000";
            }
        }
        return "12530222";
    }

    /**
     * Full name for operator types 1 to 3 and null for anything else, unlike getOptCompanyCaller,
     * which never returns null.
     */
    public String getOptCompanyName() {
        AccountInfo info = this.getAccountInfo();
        if (info != null) {
            if (info.mOptType == 1) {
                return "中国移动";
            } else if (info.mOptType == 2) {
                return "中国联通";
            } else if (info.mOptType == 3) {
                return "中国电信";
            }
        }
        return null;
    }

    /**
     * Short-name variant of getOptCompanyName with the same 1 to 3 mapping and a null default.
     */
    public String getOptSimpCompanyName() {
        AccountInfo info = this.getAccountInfo();
        if (info != null) {
            if (info.mOptType == 1) {
                return "移动";
            } else if (info.mOptType == 2) {
                return "联通";
            } else if (info.mOptType == 3) {
                return "电信";
            }
        }
        return null;
    }

    /**
     * Always the compile-time default, whatever base URL mergeConfig has applied.
     */
    public String getOriginalBaseUrl() {
        return AppConstants.DEFAULT_BASE_URL;
    }

    public String getPublicUrl() {
        return mPublicUrl;
    }

    public String getPushInfoEndTime() {
        return mPushInfoEndTime;
    }

    public String getPushInfoInterval() {
        return mPushInfoInterval;
    }

    public String getPushInfoStartTime() {
        return mPushInfoStartTime;
    }

    public String getRingStatus() {
        String ringStatus = null;
        if (mUserBussnessInfo != null) {
            ringStatus = mUserBussnessInfo.getRingStatus();
        }
        return ringStatus;
    }

    public List<String> getSMSDownNoList() {
        return mSMSDownNoList;
    }

    public String getSMSUpLinkNo() {
        return mSMSUpLinkNo;
    }

    public String getSMSUpLink() {
        return mSMSUpLink;
    }

    public String getSearchHint() {
        return mSearchHint;
    }

    public String getSid() {
        return mSid;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public String getSysTimeStr() {
        return mSysTime;
    }

    /**
     * Long.parseLong throws NumberFormatException when mSysTime is null or not numeric;
     * getSysTimeStr returns the raw text instead.
     */
    public long getSystemTime() {
        return Long.parseLong(mSysTime);
    }

    public String getUid() {
        return mUid;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    public String getUpdateVersion() {
        return mUpdateVersion;
    }

    public UserBusinessInfo getUserBussnessInfo() {
        return mUserBussnessInfo;
    }

    /**
     * "-1" when no account exists, which is the same sentinel isUserDiyRingStatusValid treats as
     * unknown.
     */
    public String getUserDiyRingStatus2() {
        return mAccountInfo == null ? "-1" : mAccountInfo.getDiyRingUser2();
    }

    public String getUserIconUrl() {
        String url = null;
        if (mUserBussnessInfo != null) {
            url = mUserBussnessInfo.getUserIconUrl();
        }
        return url;
    }

    public String getUserId() {
        return mAccountInfo != null ? mAccountInfo.mId : null;
    }

    public UserInfo getUserInfo() {
        UserInfo info = null;
        if (mUserBussnessInfo != null) {
            info = mUserBussnessInfo.getUserInfo();
        }
        return info;
    }

    public String getUserRingStatus2() {
        return mAccountInfo == null ? "-1" : mAccountInfo.getRingUser2();
    }

    public String getVSearchHint() {
        return mVSearchHint;
    }

    public String getVersionName() {
        return mVersionName;
    }

    /**
     * Looks only at the account's caller, so it can be false while getCaller still returns a
     * caller taken from business info.
     */
    public boolean hasCaller() {
        String caller = null;
        if (mAccountInfo != null) {
            caller = mAccountInfo.getCaller();
        }
        return !TextUtil.isBlank(caller);
    }

    /**
     * Defaults to true when no business info is loaded; isRingtoneSetable uses the same permissive
     * default.
     */
    public boolean isCanOpenDiyRing() {
        boolean isCanOpen = true;
        if (mUserBussnessInfo != null) {
            isCanOpen = mUserBussnessInfo.isCanOpenDiyRing();
        }
        return isCanOpen;
    }

    /**
     * For example, a charge type of "-1" or blank gives false, as does a missing account.
     */
    public boolean isChargeTypeValid() {
        boolean valid = false;
        if (mAccountInfo != null) {
            String chargeType = mAccountInfo.getChargeType();
            valid = TextUtil.isNotBlank(chargeType) && !"-1".equals(chargeType);
        }
        return valid;
    }

    /**
     * All of login, an account caller, business info and its ring info must be present; otherwise
     * the result is false.
     */
    public boolean isCurLoginCallerCRingFreeOpen() {
        if (isLogin() && hasCaller() && mUserBussnessInfo != null) {
            RingBusinessInfo info = mUserBussnessInfo.getBusinessInfo();
            if (info != null) {
                return info.isCRingFree();
            }
        }
        return false;
    }

    @Deprecated
    public boolean isDiyRingUser() {
        return mUserBussnessInfo != null ? mUserBussnessInfo.isDiyRingtoneUser() : false;
    }

    public boolean isDiyRingUser2() {
        return mAccountInfo != null ? mAccountInfo.isDiyRingUser2() : false;
    }

    public boolean isFirstStart() {
        return mIsFirstStart;
    }

    public boolean isFreeDiyRingUser() {
        return mUserBussnessInfo != null ? mUserBussnessInfo.isFreeDiyRingtoneUser() : false;
    }

    /**
     * When the flag is true, the method returns false outside debug mode. Every call here passes
     * false, so being logged in simply means the account id is non-null.
     */
    private boolean isLoginPrivate(boolean needCheckEnvironment) {
        if (needCheckEnvironment) {
            if (!AppConfigManager.getInstance().isDebugMode()) {
                return false;
            }
        }
        return getUserId() != null;
    }

    public boolean isLogin() {
        return isLoginPrivate(false);
    }

    /**
     * Compares the business info's open type to "0" case-insensitively; missing business info
     * gives false.
     */
    public boolean isNeedOpenOnOfficeWebsite() {
        return "0".equalsIgnoreCase(getOpenRingtoneType());
    }

    public boolean isNeedRingConfirm() {
        return "1".equalsIgnoreCase(mRingConfirm);
    }

    /**
     * True when no account exists, so a missing account counts as status not yet fetched.
     */
    public boolean isNotGetDiyringStatus() {
        return mAccountInfo == null || mAccountInfo.isNotGetDiyringStatus();
    }

    public boolean isNotLogin() {
        return !isLogin();
    }

    public boolean isPayDiyRingUser() {
        return mUserBussnessInfo != null ? mUserBussnessInfo.isPayDiyRingtoneUser() : false;
    }

    public boolean isRingUser2() {
        return mAccountInfo != null ? mAccountInfo.isRingUser2() : false;
    }

    public boolean isRingtoneSetable() {
        boolean result = true;
        if (mUserBussnessInfo != null) {
            result = mUserBussnessInfo.isRingtoneEnable();
        }
        return result;
    }

    @Deprecated
    public boolean isRingtoneUser() {
        return mUserBussnessInfo != null ? mUserBussnessInfo.isRingtoneUser() : false;
    }

    public boolean isSupportFreeFlowFee() {
        return mUserBussnessInfo != null ? mUserBussnessInfo.isSupportFreeFlowFee() : false;
    }

    /**
     * Needs a non-null up-link number, the flag "1", debug mode and a non-null caller all
     * together.
     */
    public boolean isSupportSMSUpLink(String mCaller) {
        boolean isSupport = false;
        if (mSMSUpLinkNo != null && "1".equals(mSMSUpLink)) {
            isSupport = AppConfigManager.getInstance().isDebugMode() && mCaller != null;
        }
        return isSupport;
    }

    public boolean isUrlChanged() {
        return mIsUrlChanged;
    }

    /**
     * For example, a DIY status of "-1" gives false, while "0" or "1" gives true.
     */
    public boolean isUserDiyRingStatusValid() {
        return mAccountInfo != null && !"-1".equals(mAccountInfo.getDiyRingUser2());
    }

    public boolean isUserRingStatusValid() {
        return mAccountInfo != null && !"-1".equals(mAccountInfo.getRingUser2());
    }

    /**
     * 判断全局信息是否不同，不同则置为相同
     *
     * @param newInfo
     */
    public void mergeConfig(ConfigInfo newInfo) {
        // Skips a null argument or merging an instance into itself, and then only logs.
        if (newInfo != null && this != newInfo) {
            // New business info is adopted only if the new instance carries it and has a non-null
            // account id.
            boolean isUpdateUserBusInfo = false;
            UserBusinessInfo busInfo = newInfo.getUserBussnessInfo();
            if (busInfo != null && newInfo.isLoginPrivate(false)) {
                mUserBussnessInfo = busInfo;
                isUpdateUserBusInfo = true;
            }
            // String fields from here to the permission check are copied only when non-empty, so a
            // response that omits them keeps the current values.
            if (newInfo.mLoginStatus != null && newInfo.mLoginStatus.length() > 0) {
                mLoginStatus = newInfo.mLoginStatus;
            }
            // Compared case-insensitively, so a change of letter case alone does not count as a
            // new address.
            if (newInfo.mBaseUrl != null && newInfo.mBaseUrl.length() > 0
                    && !newInfo.mBaseUrl.equalsIgnoreCase(this.mBaseUrl)) {
                mOldBaseUrl = this.mBaseUrl;// 需要在提交协议出错时，能够换回老地址
                this.mBaseUrl = newInfo.mBaseUrl;
                mIsUrlChanged = true;
            }
            // The public URL keeps its previous value for resetToOldUrl, but unlike the base URL
            // it does not set mIsUrlChanged.
            if (newInfo.mPublicUrl != null && newInfo.mPublicUrl.length() > 0
                    && !newInfo.mPublicUrl.equalsIgnoreCase(this.mPublicUrl)) {
                mOldPubUrl = this.mPublicUrl;
                this.mPublicUrl = newInfo.mPublicUrl;
            }
            if (newInfo.mNeedupdate != null && newInfo.mNeedupdate.length() > 0) {
                this.mNeedupdate = newInfo.mNeedupdate;
            }

            if (newInfo.mUpdateInfo != null && newInfo.mUpdateInfo.length() > 0) {
                this.mUpdateInfo = newInfo.mUpdateInfo;
            }

            if (newInfo.mUpdateVersion != null && newInfo.mUpdateVersion.length() > 0) {
                this.mUpdateVersion = newInfo.mUpdateVersion;
            }
            if (newInfo.mDownloadUrl != null && newInfo.mDownloadUrl.length() > 0) {
                this.mDownloadUrl = newInfo.mDownloadUrl;
            }
            if (newInfo.mUid != null && newInfo.mUid.length() > 0) {
                this.mUid = newInfo.mUid;
            }

            if (newInfo.mSid != null && newInfo.mSid.length() > 0) {
                // Logs only whether a previous sid existed and masks both values.
                LogUtil.log("jdoe", "原有的sid:" + (this.mSid == null ? "null" : "***"));
                LogUtil.log("jdoe", "更新的Sid:" + "***");
                this.mSid = newInfo.mSid;
            }
            if (newInfo.mFriendRecommend != null && newInfo.mFriendRecommend.length() > 0) {
                this.mFriendRecommend = newInfo.mFriendRecommend;
            }
            if (newInfo.mSysTime != null && newInfo.mSysTime.length() > 0) {
                this.mSysTime = newInfo.mSysTime;
            }
            if (newInfo.mPermission != null) {
                this.mPermission = newInfo.mPermission;
            }
            // From here on, values are copied unconditionally, so nulls or defaults in newInfo
            // replace what this instance held.
            mRingConfirm = newInfo.mRingConfirm;
            mLoginType = newInfo.mLoginType;
            // 用户配置也需要更新
            mOpenRingtoneType = newInfo.mOpenRingtoneType;
            // Taken through newInfo's getter, which reads newInfo's business info and so gives
            // null when that is absent.
            mOpenringtoneTypeDesc = newInfo.getOpenRingTypeDesc();
            // Assigns newInfo's list itself rather than a copy, so later addSMSDownNo calls on
            // either instance affect both.
            mSMSDownNoList = newInfo.getSMSDownNoList();
            mSMSUpLink = newInfo.mSMSUpLink;
            mSMSUpLinkNo = newInfo.mSMSUpLinkNo;
            mPushInfoStartTime = newInfo.getPushInfoStartTime();
            mPushInfoEndTime = newInfo.getPushInfoEndTime();
            mPushInfoInterval = newInfo.getPushInfoInterval();

            // Business info is dropped when it was not refreshed and the base URL has changed,
            // so stale data left from the previous address is not kept.
            if (!isUpdateUserBusInfo && mIsUrlChanged) {
                // Because mIsUrlChanged is never cleared here, any later merge without fresh
                // business info also drops it.
                mUserBussnessInfo = null;
            }
            // Replaced even with null, which makes isLogin false and clears money, caller and
            // operator data.
            mAccountInfo = newInfo.mAccountInfo;
            mFreeTips = newInfo.mFreeTips;
            mFreeFlowList = newInfo.mFreeFlowList;
            mAppUrl = newInfo.mAppUrl;
            mSearchHint = newInfo.getSearchHint();
            mVSearchHint = newInfo.getVSearchHint();
        } else {
            // Reached when the argument is null or is this instance.
            LogUtil.log("ConfigInfo",
                    "\u6761\u4ef6\u5224\u65ad\uff0c\u8fd0\u884c\u65f6\u914d\u7f6e\u4e0d\u8fdb\ufffd?merge");
        }
    }

    /**
     * For example, type 2 gives true, while 0 (no account) or 4 gives false.
     */
    public boolean optValid() {
        int iOperator = 0;
        AccountInfo info = this.getAccountInfo();
        if (info != null) {
            iOperator = info.mOptType;
        }
        if (iOperator >= 1 && iOperator <= 3) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless mergeConfig has recorded an old base URL; the public URL is reset to
     * mOldPubUrl even if that is null.
     */
    public void resetToOldUrl() {
        if (mOldBaseUrl != null) {
            mBaseUrl = mOldBaseUrl;
            mPublicUrl = mOldPubUrl;
        }

    }

    public void setAccountInfo(AccountInfo info) {
        mAccountInfo = info;
    }

    public void setAppUrl(String mAppUrl) {
        this.mAppUrl = mAppUrl;
    }

    public void setAutoLogin(boolean mAutoLogin) {
        this.mAutoLogin = mAutoLogin;
    }

    public void setBaseUrl(String baseUrl) {
        // 忽略传入的地址
    }

    public void setBussnessPermission(BusinessPermission permission) {
        mPermission = permission;
    }

    /**
     * Creates empty business info on demand so the caller can be stored before any server data
     * arrives; setDefaultRingInfo and setUserInfo do the same.
     */
    public void setCaller(String mCaller) {
        if (mUserBussnessInfo == null) {
            mUserBussnessInfo = new UserBusinessInfo();
        }
        mUserBussnessInfo.setCaller(mCaller);
    }

    /**
     * Silently does nothing when no account is loaded; setMoneyCount behaves the same way.
     */
    public void setChargeType(String chargeType) {
        if (mAccountInfo != null) {
            mAccountInfo.setChargeType(chargeType);
        }
    }

    public void setCheck(String mCheck) {
        this.mCheck = mCheck;
    }

    public void setDefaultRingInfo(QueryDefRingResult.DefaultRingInfo info) {
        if (mUserBussnessInfo == null) {
            mUserBussnessInfo = new UserBusinessInfo();
        }
        mUserBussnessInfo.setDefRingInfo(info);
    }

    public void setDownFrom(String mDownFrom) {
        this.mDownFrom = mDownFrom;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }

    public void setFreeFlowList(List<FreeFlowItem> list) {
        mFreeFlowList = list;
    }

    public void setFreeTips(FreeTips tips) {
        mFreeTips = tips;
    }

    public void setFriendRecommend(String friendRecommend) {
        mFriendRecommend = friendRecommend;
    }

    public void setInnerAppId(String appId) {
        this.mAppId = appId;
    }

    public void setLoginPwd(String loginPwd) {
        mLoginPwd = loginPwd;
    }

    public void setLoginStatus(String loginStatus) {
        this.mLoginStatus = loginStatus;
    }

    public void setLoginType(String mLoginType) {
        this.mLoginType = mLoginType;
    }

    public void setMoneyCount(String mMoney, String mFrezzMoney) {
        if (mAccountInfo != null) {
            mAccountInfo.mMoney = mMoney;
            mAccountInfo.mFrezzMoney = mFrezzMoney;
        }
    }

    public void setNeedupdate(String mNeedupdate) {
        this.mNeedupdate = mNeedupdate;
    }

    public void setOpenRingTypeDesc(String desc) {
        mOpenringtoneTypeDesc = desc;
    }

    public void setOpenRingtoneType(String mOpenRingtoneType) {
        this.mOpenRingtoneType = mOpenRingtoneType;
    }

    /**
     * Trims the URL and ensures a trailing slash, so "a/b " becomes "a/b/"; null leaves the
     * current value unchanged.
     */
    public void setPublicUrl(String publicUrl) {
        if (publicUrl != null) {
            mPublicUrl = publicUrl.trim();
            if (!mPublicUrl.endsWith("/")) {
                mPublicUrl += "/";
            }
        }
    }

    public void setPushInfoEndTime(String mPushInfoEndTime) {
        this.mPushInfoEndTime = mPushInfoEndTime;
    }

    public void setPushInfoInterval(String mPushInfoInterval) {
        this.mPushInfoInterval = mPushInfoInterval;
    }

    public void setPushInfoStartTime(String mPushInfoStartTime) {
        this.mPushInfoStartTime = mPushInfoStartTime;
    }

    public void setRingConfirm(String mRingConfirm) {
        this.mRingConfirm = mRingConfirm;
    }

    public void setSMSUpLink(String smsUpLink) {
        mSMSUpLink = smsUpLink;
    }

    public void setSMSUpLinkNo(String smsUpLinkNo) {
        mSMSUpLinkNo = smsUpLinkNo;
    }

    /**
     * Blank input is ignored, so the previous hint survives; setVSearchHint follows the same rule.
     */
    public void setSearchHint(String searchHint) {
        if (!TextUtil.isBlank(searchHint)) {
            mSearchHint = searchHint;
        }
    }

    public void setSid(String sid) {
        mSid = sid;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    public void setSystemTime(String time) {
        mSysTime = time;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setUpdateInfo(String updateInfo) {
        mUpdateInfo = updateInfo;
    }

    public void setUpdateVersion(String updateVersion) {
        mUpdateVersion = updateVersion;
    }

    public void setUrlChanged(boolean isChanged) {
        this.mIsUrlChanged = isChanged;
    }

    public void setUserBussnessInfo(UserBusinessInfo info) {
        mUserBussnessInfo = info;
    }

    /**
     * Returns false without doing anything when no account is loaded; setUserRingStatus2 does the
     * same.
     */
    public boolean setUserDIYRingStatus2(String value, boolean syncPlatform, Context context) {
        if (mAccountInfo != null) {
            return mAccountInfo.setUserDIYRingStatus2(value, syncPlatform, context);
        }
        return false;
    }

    public void setUserInfo(UserInfo info) {
        if (mUserBussnessInfo == null) {
            mUserBussnessInfo = new UserBusinessInfo();
        }
        mUserBussnessInfo.setUserInfo(info);
    }

    public boolean setUserRingStatus2(String value, boolean syncPlatform) {
        if (mAccountInfo != null) {
            return mAccountInfo.setUserRingStatus2(value, syncPlatform);
        }
        return false;
    }

    public void setVSearchHint(String vSearchHint) {
        if (!TextUtil.isBlank(vSearchHint)) {
            mVSearchHint = vSearchHint;
        }
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    /**
     * Returns the saved auth time, or the current timestamp if saveAuthTime has never run, so a
     * fresh install reads as just authenticated.
     */
    public static long getAuthTime(Context context) {
        long temptime = Long.parseLong(TimeUtils.getDateTimeStamp());
        SharedPreferences preferences = context.getSharedPreferences(AUTH_TIME_FILE_NAME,
                Context.MODE_PRIVATE);
        return preferences.getLong(AUTH_TIME_KEY, temptime);
    }

    /**
     * Any FileNotFoundException, whether the file is missing or a check below throws one on
     * purpose, routes to the bundled default config. Other IOException or XmlPullParserException
     * errors reach the caller.
     */
    public static ConfigInfo load(Context context) throws IOException, XmlPullParserException {
        FileInputStream input = null;
        ConfigInfo info = null;
        String from = null;
        AccountInfo accountInfo = null;
        boolean isInitStartUp = false;
        try {
            try {
                input = context.openFileInput(CONFIG_FILE);
                info = ConfigXmlCodec.fromStream(input);
                // The caller and account are captured before any check so the default-config path
                // can carry them over.
                from = info.getCaller();
                accountInfo = info.getAccountInfo();

                // A blank base URL sends load down the legacy SharedPreferences path. Every branch
                // there throws, so the default config is always used, and the caller is cleared
                // first.
                if (info.getBaseUrl() == null || info.getBaseUrl().trim().length() <= 0) {
                    // 兼容性处理，读取老版本保存在sharedpreferences中的数据
                    from = null;
                    SharedPreferences localConfig = context.getSharedPreferences(CONFIG_FILE,
                            Context.MODE_PRIVATE);
                    String str = localConfig.getString(CONFIG_FILE, "");
                    if (TextUtil.isBlank(str)) {
                        throw new FileNotFoundException();
                    } else {
                        ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes());
                        info = ConfigXmlCodec.fromStream(stream);
                        if (info.getBaseUrl() == null || info.getBaseUrl().trim().length() <= 0) {
                            throw new FileNotFoundException();
                        }
                        // 旧数据有效时同样重新加载默认配置
                        throw new FileNotFoundException();
                    }
                } else if (info.getPublicUrl() != null && info.getPublicUrl().trim().length() > 0) {
                    String downfrom = info.getDownFrom();
                    if (downfrom == null || downfrom.equalsIgnoreCase(AppConstants.DOWN_FROM)) {
                        String appId = info.getInnerAppId();
                        if (appId == null || appId.equalsIgnoreCase(AppConstants.INNER_APP_ID)) {
                            String mVersionName = info.getVersionName();
                            if (mVersionName != null) {
                                try {
                                    String packageName = context.getPackageName();
                                    // A version mismatch after an app update discards the stored
                                    // file and forces the defaults.
                                    if (!mVersionName.equalsIgnoreCase(context.getPackageManager()
                                            .getPackageInfo(packageName, 0).versionName)) {
                                        isInitStartUp = true;
                                        throw new FileNotFoundException();
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            isInitStartUp = false;
                            info.mIsFirstStart = isInitStartUp;
                        } else {
                            // A foreign app id clears the caller before falling back, while a
                            // foreign download source keeps it.
                            from = null;
                            throw new FileNotFoundException();
                        }
                    } else {
                        throw new FileNotFoundException();
                    }
                } else {
                    throw new FileNotFoundException();
                }
            } finally {
                // Runs before the catch below, so the input stream is closed even when a check
                // throws.
                if (input != null) {
                    AudioFileUtils.close(input);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Builds a fresh config from the bundled XML, restores the captured caller and
            // account, marks first start and persists the result.
            XmlResourceParser parser = context.getResources().getXml(R.xml.default_config);
            info = ConfigXmlCodec.fromXmlParser(parser);
            info.setCaller(from);
            info.setAccountInfo(accountInfo);
            if (isInitStartUp) {
                info.mIsFirstStart = true;
            } else {
                info.mIsFirstStart = true;
            }
            if (null != info)
                save(context, info);
        }
        return info;
    }

    /**
     * Queues the write on a background task that later calls toXML; the guard checks the default
     * base URL constant, not this object's merged URL.
     */
    public static void save(Context context, ConfigInfo info) {
        if (info != null && TextUtil.isNotBlank(info.getOriginalBaseUrl())) {
            CacheForEverHelper.addTask(new AsyncWriterThreadPoll.WriterTask(1,
                    false, CONFIG_FILE, info));
        }

    }

    /**
     * Stores the current timestamp with commit, which writes synchronously before returning.
     */
    public static void saveAuthTime(Context context) {
        long temptime = Long.parseLong(TimeUtils.getDateTimeStamp());
        SharedPreferences localConfig = context.getSharedPreferences(AUTH_TIME_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localConfig.edit();
        editor.putLong(AUTH_TIME_KEY, temptime);
        editor.commit();
    }

    /**
     * Same as save, but any runtime exception is printed and swallowed.
     */
    public static void saveSilent(Context context, ConfigInfo info) {
        try {
            save(context, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when ConfigXmlCodec fails, after printing the exception.
     */
    @Override
    public String toXML() {
        String xmlString = null;
        try {
            xmlString = ConfigXmlCodec.toXml(MyApplication.getInstance(), this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return xmlString;
    }

}
