/*
 * Keeps the identifiers that request builders put in every request's base section, in one lazily
 * created shared instance. init captures device values (IMSI, IMEI, OS id, user agent, resource
 * ids, app key) once and stores two providers. Session values such as uid, sid, caller, apn,
 * versions, app code and user id are asked of the ProtocolInfoProvider on each call, and the
 * network type of the NetworkInfoProvider. Before init succeeds, provider-backed getters return
 * null, getNetType returns "2G" and the captured fields are null.
 */
package com.iflytek.bli;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.iflytek.essentialring.R;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.AppUtils;
import com.iflytek.utility.LogUtil;

import java.lang.reflect.Field;

public class SdkInfo {

    public interface ProtocolInfoProvider {
        public String getAppCode();
        public String getVersion();
        public String getUid();
        public String getSid();
        public String getUserId();
        public String getCaller();
        public String getApn();
        public String getProtocolVersion();
    };

    public interface  NetworkInfoProvider {
        public String getNetworkType();
    };

    private String sdkVersion = null;
    private String appKey;
    private String bizId;
    private String appId;
    private String clientCode;
    private String channelId;            //渠道编号
    private String imsi;
    private String imei;                //终端序列号
    private String osId;                //操作系统
    private String userAgent;            //客户端ua信息
    private String extraKey;
    private String loginKey;


    private static SdkInfo instance;
    private boolean initialized = false;
    private ProtocolInfoProvider  protocolInfo;
    private NetworkInfoProvider networkInfo;
    private Context appContext;
    //初始化
    private SdkInfo() {
        this.initialized = false;
    }

    /**
     * Creates the instance on first call; later calls return the same object.
     */
    public static SdkInfo getInstance() {
        if (instance == null) {
            instance = new SdkInfo();
        }
        return instance;
    }

    /**
     * Reads a public static Build field by name through reflection; any failure gives "".
     */
    private static String getBuildProperty(String buildPropertyName) {
        String ret = "";
        try {
            Field buildProperty = Build.class.getField(buildPropertyName);
            Build b = new Build();
            ret = buildProperty == null ? "" : buildProperty.get(b).toString();
        } catch (Exception e) {
        }
        return ret;
    }

    private void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    /**
     * Takes effect only on the first call where all three arguments are non-null; later calls do
     * nothing. A call with any null argument leaves the instance uninitialized, so a later
     * complete call can still succeed. The flag is set before the phone IDs are read, so a
     * permission failure there is logged but does not allow a retry, and imsi and imei stay null.
     */
    public void init(Context context, ProtocolInfoProvider protocolInfoProvider, NetworkInfoProvider networkInfoProvider) {
        if (!initialized && context != null && protocolInfoProvider != null && networkInfoProvider != null) {
            appContext = context;
            protocolInfo = protocolInfoProvider;
            networkInfo = networkInfoProvider;

            this.initialized = true; //初始化成功
            this.setClientCode("100WMC");

            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                this.imsi = tm.getSubscriberId();
                this.imei = tm.getDeviceId();
            } catch (Exception e) {
                LogUtil.log("devlog", "电话权限异常" + e.getMessage());
                e.printStackTrace();
            }

            this.osId = "Android";
            this.appId = context.getString(R.string.callout_appid);
            this.bizId = context.getString(R.string.biz_id);
            this.channelId = context.getString(R.string.channel_id);
            this.userAgent = getBuildProperty("MANUFACTURER") + "|"
                    + getBuildProperty("MODEL")
                    + "|" + getBuildProperty("PRODUCT")
                    + "|ANDROID" + Build.VERSION.RELEASE;
            String model = getBuildProperty("MODEL");
            // getBuildProperty returns "" on failure, so model is never null here; a model
            // starting with "oms" in any case switches osId to "oms".
            if(model.toLowerCase().startsWith("oms"))
                this.osId = "oms";

            appKey = AppUtils.getAppCode(MyApplication.getInstance());
        }
    }



    public String getAppKey() {
        return appKey;
    }

    public String getAppCode() {
        // Without a provider the failure is logged and null is returned.
        if (protocolInfo == null) {
            LogUtil.log("sdkinfo", "------ 出错了 ------");
            return null;
        }
        return protocolInfo.getAppCode();
    }

    public String getExtraKey() {
        return extraKey;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public String getApn() {
        return protocolInfo == null ? null : protocolInfo.getApn();
    }

    /**
     * Falls back to "2G" when no network provider has been set.
     */
    public String getNetType() {
        return networkInfo == null ? "2G" :  networkInfo.getNetworkType();
    }

    public String getVersion() {
        return protocolInfo == null ? null :  protocolInfo.getVersion();
    }

    /**
     * On model XT800, matched ignoring case, the subscriber ID is read again on every call and
     * cached. This needs appContext from init; before init the lookup throws, the exception is
     * caught, and the cached value is returned. Other models return the value captured in init.
     */
    public String getImsi() {
        if(Build.MODEL.equalsIgnoreCase("XT800"))
        {
            try {
                TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                this.imsi = tm.getSubscriberId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.imsi;
        }
        else
            return this.imsi;
    }

    public String getCaller() {
        return protocolInfo == null ? null :  protocolInfo.getCaller();
    }

    public String getImei() {
        return imei;
    }

    public String getOsId() {
        return osId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getUid() {
        return protocolInfo == null ? null :  protocolInfo.getUid();
    }

    public String getSid() {
        return protocolInfo == null ? null :  protocolInfo.getSid();
    }

    public String getUserId() {
        return protocolInfo == null ? null :  protocolInfo.getUserId();
    }

    public String getProtocolVersion() {
        return protocolInfo == null ? null :  protocolInfo.getProtocolVersion();
    }
}
