/*
 * Sends batched event-stat records to a statistics platform. The constructor reads the product id,
 * key, API URL and app code from string resources, createRequest builds a signed URL, and
 * getContent returns the JSON body. The URL carries a timestamp plus an MD5 token over product id,
 * timestamp and key, so each request is signed fresh. The body combines the eventList inherited
 * from BaseEventStat with a "cm" object of account, device and network fields.
 */
package com.iflytek.stat;

import android.content.res.Resources;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.AppConstants;
import com.iflytek.bli.SdkInfo;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.RequestHandle;
import com.iflytek.http.protocol.evtstat.BaseEventStat;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.Md5Util;
import com.iflytek.utility.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatPlatformReporter extends BaseEventStat {
    private String productId = null;
    private String key = null;
    private String apiUrl = null;
    private String appCode;

    public StatPlatformReporter() {
        super();
        requestName = "statplatform";
        requestType = 215;
        // Resources come through MyApplication, so the application instance must exist before this
        // is constructed.
        Resources resources = MyApplication.getInstance().getResources();
        this.productId = resources.getString(R.string.stat_platform_proid);
        this.key = resources.getString(R.string.stat_platform_key);
        this.apiUrl = resources.getString(R.string.stat_platform_api_url);
        this.appCode = resources.getString(R.string.appcode);
    }

    private String buildUrl() {
        // The pattern yields a 17-digit local-time string down to milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        String milliseconds = formatter.format(new Date(System.currentTimeMillis()));

        // The same string is both signed and sent as ts, so the token matches only that timestamp.
        String sign = sign(milliseconds);
        return Uri.parse(this.apiUrl)
                .buildUpon()
                .appendQueryParameter("proid", this.productId)
                .appendQueryParameter("cnid", AppConstants.channelId)
                .appendQueryParameter("gzip", "1")
                .appendQueryParameter("ts", milliseconds)
                .appendQueryParameter("tk", sign).toString();
    }

    @Override
    public RequestHandle createRequest() {
        // Each call builds a new URL, and with it a new timestamp and token.
        return new StatRequest(buildUrl());
    }


    /**
     * 生成签名
     *
     * @return
     */
    protected String sign(String milliseconds) {
        // The order is product id, then timestamp, then key, with no separators; any other order
        // gives a different token.
        return Md5Util.md5(this.productId + milliseconds + this.key);
    }


    /**
     * 组织正文
     *
     * @return
     */
    public String buildPostBody() {

        JSONArray records = new JSONArray();

        // With a null or empty eventList the body still carries "log" as an empty array.
        if (null != eventList && !eventList.isEmpty()) {
            records.addAll(eventList);
        }

        JSONObject objs = new JSONObject();
        objs.put("log", records);

        JSONObject commonParam = new JSONObject();
        ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
        String acctype = null;
        // Caller wins as acc, with acctp "1". Otherwise userId is sent and acctp is taken from the
        // account, checked in order phone, QQ, Tencent, Sina. If none matches, acctp is left out,
        // and a null configInfo leaves out both acc and acctp.
        if (null != configInfo) {
            AccountInfo account = configInfo.getAccountInfo();
            if (configInfo.getCaller() != null) {
                acctype = "1"; // 手机号码
                commonParam.put("acc", configInfo.getCaller());
            } else {
                commonParam.put("acc", configInfo.getUserId());
                if (account != null) {
                    if (account.isPhoneNumber()) {
                        acctype = "1";
                    } else if (account.isQQ()) {
                        acctype = "2";
                    } else if (account.isTencent()) {
                        acctype = "3";
                    } else if (account.isSina()) {
                        acctype = "4";
                    }
                }
            }

            // 登录用户账号
            if (acctype != null) {
                commonParam.put("acctp", acctype);
            }
        }
        // 统统使用SDK中的参数
        commonParam.put("imsi", SdkInfo.getInstance().getImsi());// SIM卡号
        commonParam.put("cuid", SdkInfo.getInstance().getUid());// 用户ID
        commonParam.put("ops", "2"); // 操作系统
        commonParam.put("apv", SdkInfo.getInstance().getVersion()); // 终端的App版本号
        commonParam.put("mac", NetworkUtil.getMacAddress(MyApplication.getInstance())); // mac地址
        commonParam.put("imei", SdkInfo.getInstance().getImei()); // 手机设备号
        commonParam.put("ua", SdkInfo.getInstance().getUserAgent()); // User-Agent
        commonParam.put("appcode", this.appCode);

        String netType = SdkInfo.getInstance().getNetType();
        // net is "2" when netType equals "wifi" ignoring case and "3" otherwise; netType must not
        // be null because equalsIgnoreCase is called on it.
        String net = "2";
        if (netType.equalsIgnoreCase("wifi")) {
            net = "2";
        } else {
            net = "3";
        }

        commonParam.put("net", net);

        objs.put("cm", commonParam);
        return objs.toString();
    }

    @Override
    public String getContent() {
        return buildPostBody();
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

}
