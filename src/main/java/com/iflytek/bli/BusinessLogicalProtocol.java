/*
 * Builds the request bodies the client sends to its server, in XML or JSON. Most builders fill a
 * "base" section with app, device, session, account and push identifiers, then copy each
 * ProtocolParams name/value pair into a parameter section. Nearly all base values come from the
 * SdkInfo singleton, so SdkInfo.init must have run first or those entries carry null.
 * buildXmlRequestWithConfig instead refreshes this object's own fields through initDeviceInfo and
 * takes uid, sid and caller from a ConfigInfo. Account and push identifiers are read again on
 * every call, and the XML builders return null when building fails.
 */
package com.iflytek.bli;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.AppConstants;
import com.iflytek.bli.ProtocolParams.ProtocolParam;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.uploadscript.UploadScriptInfo;
import com.iflytek.push.BaiduUserInfo;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.TextUtil;
import com.iflytek.xml.pack.XmlDocument;
import com.iflytek.xml.pack.XmlElement;
import com.iflytek.xml.pack.XmlSerializer;
import com.iflytek.xml.pack.XmlStreamWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import activity.iflytek.com.commonlib.util.CommonUtil;

public class BusinessLogicalProtocol {

    public enum UpdateType
    {
        noNeed,
        recommend,
        force
    }

    private ProtocolSession protocolSession = new ProtocolSession();

    /**
     * These device and app fields are written only by initDeviceInfo and read only by
     * buildXmlRequestWithConfig; the other builders take the same kind of values from SdkInfo
     * instead.
     */
    private String protocolVersion;
    private String apn;
    private String appId;                //应用编号
    private String clientVersion;        //客户端版本号
    private String imsi;
    private String imei;                //终端序列号
    private String model;                //机型
    private String osId;                //操作系统
    private String userAgent;            //客户端ua信息

    /**
     * Reads a public static field of android.os.Build by name through reflection and returns its
     * text, for example "MODEL" gives Build.MODEL. Any failure, such as an unknown name or a field
     * holding null (toString then throws), is caught and leaves the result as "".
     */
    private static String getBuildProperty(String buildPropertyName) {
        String ret = "";
        try {
            Field buildProperty = Build.class.getField(buildPropertyName);
            Build b = new Build();
            // getField throws for an unknown name rather than returning null, so that case ends in
            // the catch below with "" kept.
            ret = buildProperty == null ? "" : buildProperty.get(b).toString();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Refreshes the fields that buildXmlRequestWithConfig writes into its base section. Reading
     * the subscriber and device IDs can throw, for example without phone permission; the exception
     * is caught, so imsi and imei keep their earlier values, null on the first call. The user
     * agent joins three Build fields and the release with "|", so manufacturer M, model X1,
     * product P on release 9 give "M|X1|P|ANDROID9".
     */
    private void initDeviceInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            this.imsi = tm.getSubscriberId();
            this.imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.osId = "Android";
        this.userAgent = getBuildProperty("MANUFACTURER") + "|"
                + getBuildProperty("MODEL")
                + "|" + getBuildProperty("PRODUCT")
                + "|ANDROID" + Build.VERSION.RELEASE;
        this.model = getBuildProperty("MODEL");
        // model cannot be null here because getBuildProperty falls back to "". The check ignores
        // case, so a model such as "OMS-1" switches osId from "Android" to "oms".
        if(this.model.toLowerCase().startsWith("oms"))
            this.osId = "oms";

        this.protocolVersion = context.getString(R.string.protocol_version);
        this.apn = SystemInfoUtil.getApn(context);
        this.appId = AppConstants.APP_ID;
        this.clientVersion = CommonUtil.getClientVersion(context);
    }

    /**
     * Produces an XML request of the form request/base/... then request/param/name=value. It calls
     * initDeviceInfo on every call, so device values are current at build time. config must be
     * non-null: a null makes getUid throw inside the try, and the method returns null. Unlike
     * buildXmlRequest, appid comes from AppConstants.APP_ID, the user agent is set without CDATA
     * markers, and no userid element is written.
     */
    public String buildXmlRequestWithConfig(Context context, ProtocolParams params, ConfigInfo config) {
        initDeviceInfo(context);
        String xmlRet = null;
        try {
            XmlDocument doc = new XmlDocument();
            XmlElement request = doc.addRoot("request");
            XmlElement baseNode = request.addChild("base");

            //base区间的基础参数
            baseNode.addChild("appid").setText(appId);
            // The app key still comes from SdkInfo, so it is null unless SdkInfo.init has run.
            baseNode.addChild("appcode").setText(SdkInfo.getInstance().getAppKey());

            baseNode.addChild("uid").setText(config.getUid());
            baseNode.addChild("imsi").setText(imsi);
            baseNode.addChild("imei").setText(imei);
            baseNode.addChild("sid").setText(config.getSid());
            baseNode.addChild("caller").setText(config.getCaller());
            baseNode.addChild("apn").setText(apn);
            baseNode.addChild("nettype").setText(SdkInfo.getInstance().getNetType());
            baseNode.addChild("protocolver").setText(this.protocolVersion);
            baseNode.addChild("osid").setText(osId);
            baseNode.addChild("ua").setText(userAgent);
            baseNode.addChild("version").setText(clientVersion);

            //加入设备识别码
            baseNode.addChild("mac").setText(MyApplication.getInstance().
                    getDeviceKey());

            //加入帐号信息
            AccountInfo accountInfo = AppConfigManager.getInstance().getConfigInfo().getAccountInfo();
            // acc and act elements are always added, even with no account, in which case their
            // text is set to null; the JSON builders leave these keys out instead.
            baseNode.addChild("acc").setText(accountInfo == null ? null : accountInfo.mAccount);
            baseNode.addChild("act").setText(accountInfo == null ? null : accountInfo.mAccType);
            //加入百度push uid
            BaiduUserInfo baiduUserInfo = CacheForEverHelper.getBaiduUserInfo();
            // Push identifiers are written only when push registration info has been cached.
            if (baiduUserInfo != null) {
                baseNode.addChild("puid").setText(baiduUserInfo.mBaiduUserID);
                baseNode.addChild("pcnid").setText(baiduUserInfo.mBaiduChannelID);
            }

            XmlElement paramNode = request.addChild("param");
            XmlElement childNode;

            // A null params still produces an empty param element. Each pair becomes a child
            // element named by the pair's Name, in list order.
            if (params != null) {
                ArrayList<ProtocolParam> plist = params.getParams();
                for (int i = 0; i < plist.size(); i++) {
                    String strValue = plist.get(i).Value;
                    childNode = paramNode.addChild(plist.get(i).Name);
                    childNode.setText(strValue);
                }
            }

            // Any exception raised anywhere in the try, including from the singletons above, ends
            // in the empty catch and the method returns null.
            xmlRet = XmlSerializer.serialize(doc);

        } catch(Exception e) {
        }

        return xmlRet;
    }

    /**
     * Same layout as buildXmlRequest, but when cmd is non-null a cmd element holding
     * cmd.toString() is added first, ahead of base. params must be non-null here: a null makes
     * getParams throw, the exception is caught and the method returns null.
     */
    public String buildCmdXmlRequest(ProtocolCmdType cmd, ProtocolParams params) {
        String xmlRet = null;
        try {
            XmlDocument doc = new XmlDocument();
            XmlElement request = doc.addRoot("request");

            if(cmd != null)
            {
                request.addChild("cmd").setText(cmd.toString());
            }

            XmlElement baseNode = request.addChild("base");

            //base区间的基础参数
            baseNode.addChild("appid").setText(SdkInfo.getInstance().getAppCode());
            baseNode.addChild("appcode").setText(SdkInfo.getInstance().getAppKey());
            baseNode.addChild("uid").setText(SdkInfo.getInstance().getUid());
            baseNode.addChild("imsi").setText(SdkInfo.getInstance().getImsi());
            baseNode.addChild("imei").setText(SdkInfo.getInstance().getImei());
            baseNode.addChild("sid").setText(SdkInfo.getInstance().getSid());
            baseNode.addChild("caller").setText(SdkInfo.getInstance().getCaller());
            baseNode.addChild("apn").setText(SdkInfo.getInstance().getApn());
            baseNode.addChild("nettype").setText(SdkInfo.getInstance().getNetType());
            baseNode.addChild("protocolver").setText(SdkInfo.getInstance().getProtocolVersion());
            baseNode.addChild("osid").setText(SdkInfo.getInstance().getOsId());
            // The user agent text is wrapped in CDATA start and end markers before it is set, as
            // in the other SdkInfo-based XML builders.
            baseNode.addChild("ua").setText("<![CDATA[" + SdkInfo.getInstance().getUserAgent() + "]]>");
            baseNode.addChild("version").setText(SdkInfo.getInstance().getVersion());
            // userid comes from the protocol provider registered with SdkInfo; the config-based
            // builder has no such element.
            baseNode.addChild("userid").setText(SdkInfo.getInstance().getUserId());

            baseNode.addChild("mac").setText(MyApplication.getInstance().
                    getDeviceKey());

            //加入帐号信息
            AccountInfo accountInfo = AppConfigManager.getInstance().getConfigInfo().getAccountInfo();
            baseNode.addChild("acc").setText(accountInfo == null ? null : accountInfo.mAccount);
            baseNode.addChild("act").setText(accountInfo == null ? null : accountInfo.mAccType);
            BaiduUserInfo baiduUserInfo = CacheForEverHelper.getBaiduUserInfo();
            if (baiduUserInfo != null) {
                baseNode.addChild("puid").setText(baiduUserInfo.mBaiduUserID);
                baseNode.addChild("pcnid").setText(baiduUserInfo.mBaiduChannelID);
            }
            XmlElement paramNode = request.addChild("param");
            XmlElement childNode;
            // No null check on params here, unlike buildXmlRequest.
            ArrayList<ProtocolParam> plist = params.getParams();
            for (int i = 0; i < plist.size(); i++) {
                childNode = paramNode.addChild(plist.get(i).Name);
                childNode.setText(plist.get(i).Value);
            }
            xmlRet = XmlSerializer.serialize(doc);
        } catch(Exception e) {
        }
        return xmlRet;
    }

    /**
     * Builds an XML request whose base values all come from SdkInfo, followed by a param element
     * holding one child per pair; a null params leaves that element empty. Returns null if any
     * step throws.
     */
    public String buildXmlRequest(ProtocolParams params) {
        String xmlRet = null;
        try {
            XmlDocument doc = new XmlDocument();
            XmlElement request = doc.addRoot("request");

            XmlElement baseNode = request.addChild("base");

            //base区间的基础参数
            baseNode.addChild("appid").setText(SdkInfo.getInstance().getAppCode());
            baseNode.addChild("appcode").setText(SdkInfo.getInstance().getAppKey());
            baseNode.addChild("uid").setText(SdkInfo.getInstance().getUid());
            baseNode.addChild("imsi").setText(SdkInfo.getInstance().getImsi());
            baseNode.addChild("imei").setText(SdkInfo.getInstance().getImei());
            baseNode.addChild("sid").setText(SdkInfo.getInstance().getSid());
            baseNode.addChild("caller").setText(SdkInfo.getInstance().getCaller());
            baseNode.addChild("apn").setText(SdkInfo.getInstance().getApn());
            baseNode.addChild("nettype").setText(SdkInfo.getInstance().getNetType());
            baseNode.addChild("protocolver").setText(SdkInfo.getInstance().getProtocolVersion());
            baseNode.addChild("osid").setText(SdkInfo.getInstance().getOsId());
            baseNode.addChild("ua").setText("<![CDATA[" + SdkInfo.getInstance().getUserAgent() + "]]>");
            baseNode.addChild("version").setText(SdkInfo.getInstance().getVersion());
            baseNode.addChild("userid").setText(SdkInfo.getInstance().getUserId());

            baseNode.addChild("mac").setText(MyApplication.getInstance().
                    getDeviceKey());

            //加入帐号信息
            AccountInfo accountInfo = AppConfigManager.getInstance().getConfigInfo().getAccountInfo();
            baseNode.addChild("acc").setText(accountInfo == null ? null : accountInfo.mAccount);
            baseNode.addChild("act").setText(accountInfo == null ? null : accountInfo.mAccType);
            BaiduUserInfo baiduUserInfo = CacheForEverHelper.getBaiduUserInfo();
            if (baiduUserInfo != null) {
                baseNode.addChild("puid").setText(baiduUserInfo.mBaiduUserID);
                baseNode.addChild("pcnid").setText(baiduUserInfo.mBaiduChannelID);
            }

            XmlElement paramNode = request.addChild("param");
            XmlElement childNode;

            if (params != null) {
                ArrayList<ProtocolParam> plist = params.getParams();
                for (int i = 0; i < plist.size(); i++) {
                    String strValue = plist.get(i).Value;
                    childNode = paramNode.addChild(plist.get(i).Name);
                    childNode.setText(strValue);
                }
            }

            xmlRet = XmlSerializer.serialize(doc);
        } catch(Exception e) {
        }

        return xmlRet;
    }

    /**
     * Like buildXmlRequest, but also appends every pair of baseParams as extra children of base,
     * after the push identifiers, so callers can add base fields. baseParams must be non-null or
     * the method returns null; params may be null.
     */
    public String buildXmlRequestWithBaseParams(ProtocolParams params, ProtocolParams baseParams) {
        String xmlRet = null;
        try {
            XmlDocument doc = new XmlDocument();
            XmlElement request = doc.addRoot("request");

            XmlElement baseNode = request.addChild("base");

            //base区间的基础参数
            baseNode.addChild("appid").setText(SdkInfo.getInstance().getAppCode());
            baseNode.addChild("appcode").setText(SdkInfo.getInstance().getAppKey());
            baseNode.addChild("uid").setText(SdkInfo.getInstance().getUid());
            baseNode.addChild("imsi").setText(SdkInfo.getInstance().getImsi());
            baseNode.addChild("imei").setText(SdkInfo.getInstance().getImei());
            baseNode.addChild("sid").setText(SdkInfo.getInstance().getSid());
            baseNode.addChild("caller").setText(SdkInfo.getInstance().getCaller());
            baseNode.addChild("apn").setText(SdkInfo.getInstance().getApn());
            baseNode.addChild("nettype").setText(SdkInfo.getInstance().getNetType());
            baseNode.addChild("protocolver").setText(SdkInfo.getInstance().getProtocolVersion());
            baseNode.addChild("osid").setText(SdkInfo.getInstance().getOsId());
            baseNode.addChild("ua").setText("<![CDATA[" + SdkInfo.getInstance().getUserAgent() + "]]>");
            baseNode.addChild("version").setText(SdkInfo.getInstance().getVersion());
            baseNode.addChild("userid").setText(SdkInfo.getInstance().getUserId());

            baseNode.addChild("mac").setText(MyApplication.getInstance().
                    getDeviceKey());

            //加入帐号信息
            AccountInfo accountInfo = AppConfigManager.getInstance().getConfigInfo().getAccountInfo();
            baseNode.addChild("acc").setText(accountInfo == null ? null : accountInfo.mAccount);
            baseNode.addChild("act").setText(accountInfo == null ? null : accountInfo.mAccType);
            BaiduUserInfo baiduUserInfo = CacheForEverHelper.getBaiduUserInfo();
            if (baiduUserInfo != null) {
                baseNode.addChild("puid").setText(baiduUserInfo.mBaiduUserID);
                baseNode.addChild("pcnid").setText(baiduUserInfo.mBaiduChannelID);
            }

            // These extra base entries are added after the standard ones, so they appear last in
            // the base element.
            ArrayList<ProtocolParam> baseParamList = baseParams.getParams();
            for (int i = 0; i < baseParamList.size(); i++) {
                baseNode.addChild(baseParamList.get(i).Name).setText(baseParamList.get(i).Value);
            }

            XmlElement paramNode = request.addChild("param");
            XmlElement childNode;

            if (params != null) {
                ArrayList<ProtocolParam> plist = params.getParams();
                for (int i = 0; i < plist.size(); i++) {
                    childNode = paramNode.addChild(plist.get(i).Name);
                    childNode.setText(plist.get(i).Value);
                }
            }
            xmlRet = XmlSerializer.serialize(doc);
        } catch(Exception e) {
        }
        return xmlRet;
    }

    /**
     * Delegates with a null userId, so userid falls back to the SdkInfo value and the parameters
     * land under the key given by pageId, for example pageId "q" gives {"base":{...},"q":{...}}.
     */
    public String buildJsonRequest(ProtocolParams params, String pageId)
    {
        return buildJsonRequestNamed(params, pageId, null);
    }

    /**
     * Builds a JSON request with paging fields in base: pageId as "pgid", pageId2 as the string
     * "page", and pageSize as "pagesize" only when non-null. For pageId2 3 and pageSize 20 the
     * base gets "page":"3" and "pagesize":"20". The "param" object is added only when params is
     * non-null, so a null params leaves the key out entirely.
     */
    public String buildJsonRequestPaged(ProtocolParams params, String pageId, int pageId2, Integer pageSize){
        JSONObject jBase = new JSONObject();
        JSONObject jParam = new JSONObject();

        jBase.put("appid", SdkInfo.getInstance().getAppCode());
        jBase.put("uid", SdkInfo.getInstance().getUid());
        jBase.put("imsi", SdkInfo.getInstance().getImsi());
        jBase.put("imei", SdkInfo.getInstance().getImei());
        jBase.put("sid", SdkInfo.getInstance().getSid());
        jBase.put("caller", SdkInfo.getInstance().getCaller());
        jBase.put("apn", SdkInfo.getInstance().getApn());
        jBase.put("nettype", SdkInfo.getInstance().getNetType());
        jBase.put("protocolver", SdkInfo.getInstance().getProtocolVersion());
        jBase.put("osid", SdkInfo.getInstance().getOsId());
        jBase.put("ua", SdkInfo.getInstance().getUserAgent());
        jBase.put("version", SdkInfo.getInstance().getVersion());
        jBase.put("userid", SdkInfo.getInstance().getUserId());

        jBase.put("appcode", SdkInfo.getInstance().getAppKey());
        jBase.put("mac", MyApplication.getInstance().
                getDeviceKey());


        //加入账号信息
        AccountInfo accountInfo = AppConfigManager.getInstance().getConfigInfo().getAccountInfo();
        // Account keys are omitted when there is no account, rather than written as null.
        if (accountInfo != null) {
            jBase.put("acc", accountInfo.mAccount);
            jBase.put("act", accountInfo.mAccType);
        }
        //加入百度push 的uid
        BaiduUserInfo baiduUserInfo = CacheForEverHelper.getBaiduUserInfo();
        if (baiduUserInfo != null) {
            jBase.put("puid", baiduUserInfo.mBaiduUserID);
            jBase.put("pcnid", baiduUserInfo.mBaiduChannelID);
        }

        jBase.put("pgid", pageId);
        jBase.put("page", String.valueOf(pageId2));
        if(pageSize != null)
            jBase.put("pagesize", String.valueOf(pageSize));

        if(params != null){
            ArrayList<ProtocolParam> plist = params.getParams();
            for(int i=0;i<plist.size();i++)
                jParam.put(plist.get(i).Name, plist.get(i).Value);

        }

        JSONObject jRequest = new JSONObject();
        // Checked again so a null params omits "param" instead of sending an empty object.
        if(params != null)
            jRequest.put("param", jParam);
        jRequest.put("base", jBase);
        return jRequest.toString();
    }

    /**
     * Builds {"base":{...}, pageName:{...}} where the second object holds the parameters. That
     * object is always added, so a null params yields an empty object under pageName.
     */
    public String buildJsonRequestNamed(ProtocolParams params, String pageName, String userId){
        JSONObject jBase = new JSONObject();
        JSONObject jParam = new JSONObject();

        jBase.put("appid", SdkInfo.getInstance().getAppCode());
        jBase.put("uid", SdkInfo.getInstance().getUid());
        jBase.put("imsi", SdkInfo.getInstance().getImsi());
        jBase.put("imei", SdkInfo.getInstance().getImei());
        jBase.put("sid", SdkInfo.getInstance().getSid());
        jBase.put("caller", SdkInfo.getInstance().getCaller());
        jBase.put("apn", SdkInfo.getInstance().getApn());
        jBase.put("nettype", SdkInfo.getInstance().getNetType());
        jBase.put("protocolver", SdkInfo.getInstance().getProtocolVersion());
        jBase.put("osid", SdkInfo.getInstance().getOsId());
        jBase.put("ua", SdkInfo.getInstance().getUserAgent());
        jBase.put("version", SdkInfo.getInstance().getVersion());

        jBase.put("appcode", SdkInfo.getInstance().getAppKey());
        // userid takes the given userId when there is one. Otherwise the SdkInfo user id is used.
        if (TextUtil.isNotBlank(userId)) {
            jBase.put("userid", userId);
        } else {
            jBase.put("userid", SdkInfo.getInstance().getUserId());
        }

        jBase.put("mac", MyApplication.getInstance().
                getDeviceKey());
        //加入帐号信息
        AccountInfo accountInfo = AppConfigManager.getInstance().getConfigInfo().getAccountInfo();
        if (accountInfo != null) {
            jBase.put("acc", accountInfo.mAccount);
            jBase.put("act", accountInfo.mAccType);
        }
        //加入百度push 的uid
        BaiduUserInfo baiduUserInfo = CacheForEverHelper.getBaiduUserInfo();
        if (baiduUserInfo != null) {
            jBase.put("puid", baiduUserInfo.mBaiduUserID);
            jBase.put("pcnid", baiduUserInfo.mBaiduChannelID);
        }


        if(params != null){

            ArrayList<ProtocolParam> plist = params.getParams();
            for(int i=0;i<plist.size();i++)
                jParam.put(plist.get(i).Name, plist.get(i).Value);
        }

        JSONObject jRequest = new JSONObject();
        jRequest.put("base", jBase);
        // JSONObject behaves as a map, so a pageName of "base" would replace the base object set
        // just above.
        jRequest.put(pageName, jParam);

        return jRequest.toString();
    }

    /**
     * Combines the two patterns above: the paging fields pgid, page and the optional pagesize go
     * into base, and the parameters go under pageName. The parameter object is always present,
     * empty when params is null.
     */
    public String buildJsonRequestNamedPaged(ProtocolParams params, String pageName, String pageId, int pageId2, Integer pageSize){
        JSONObject jBase = new JSONObject();
        JSONObject jParam = new JSONObject();

        jBase.put("appid", SdkInfo.getInstance().getAppCode());
        jBase.put("uid", SdkInfo.getInstance().getUid());
        jBase.put("imsi", SdkInfo.getInstance().getImsi());
        jBase.put("imei", SdkInfo.getInstance().getImei());
        jBase.put("sid", SdkInfo.getInstance().getSid());
        jBase.put("caller", SdkInfo.getInstance().getCaller());
        jBase.put("apn", SdkInfo.getInstance().getApn());
        jBase.put("nettype", SdkInfo.getInstance().getNetType());
        jBase.put("protocolver", SdkInfo.getInstance().getProtocolVersion());
        jBase.put("osid", SdkInfo.getInstance().getOsId());
        jBase.put("ua", SdkInfo.getInstance().getUserAgent());
        jBase.put("version", SdkInfo.getInstance().getVersion());
        jBase.put("userid", SdkInfo.getInstance().getUserId());

        jBase.put("appcode", SdkInfo.getInstance().getAppKey());
        jBase.put("pgid", pageId);
        jBase.put("page", String.valueOf(pageId2));
        if(pageSize != null)
            jBase.put("pagesize", String.valueOf(pageSize));

        jBase.put("mac", MyApplication.getInstance().
                getDeviceKey());
        //加入帐号信息
        AccountInfo accountInfo = AppConfigManager.getInstance().getConfigInfo().getAccountInfo();
        if (accountInfo != null) {
            jBase.put("acc", accountInfo.mAccount);
            jBase.put("act", accountInfo.mAccType);
        }
        //加入百度push 的uid
        BaiduUserInfo baiduUserInfo = CacheForEverHelper.getBaiduUserInfo();
        if (baiduUserInfo != null) {
            jBase.put("puid", baiduUserInfo.mBaiduUserID);
            jBase.put("pcnid", baiduUserInfo.mBaiduChannelID);
        }

        if(params != null){

            ArrayList<ProtocolParam> plist = params.getParams();
            for(int i=0;i<plist.size();i++)
                jParam.put(plist.get(i).Name, plist.get(i).Value);
        }

        JSONObject jRequest = new JSONObject();
        jRequest.put("base", jBase);
        jRequest.put(pageName, jParam);

        return jRequest.toString();
    }

    /**
     * Builds the same base as buildJsonRequestNamed, without its userId override, then puts the
     * parameters plus a JSON array of alist's elements under pageName. The array is stored under
     * listName inside the parameter object, so a parameter of the same name is replaced by the
     * list. alist must not be null.
     */
    public String buildJsonRequestWithList(ProtocolParams params, String pageName, List<?> alist, String listName){
        JSONObject jBase = new JSONObject();
        JSONObject jParam = new JSONObject();

        jBase.put("appid", SdkInfo.getInstance().getAppCode());
        jBase.put("uid", SdkInfo.getInstance().getUid());
        jBase.put("imsi", SdkInfo.getInstance().getImsi());
        jBase.put("imei", SdkInfo.getInstance().getImei());
        jBase.put("sid", SdkInfo.getInstance().getSid());
        jBase.put("caller", SdkInfo.getInstance().getCaller());
        jBase.put("apn", SdkInfo.getInstance().getApn());
        jBase.put("nettype", SdkInfo.getInstance().getNetType());
        jBase.put("protocolver", SdkInfo.getInstance().getProtocolVersion());
        jBase.put("osid", SdkInfo.getInstance().getOsId());
        jBase.put("ua", SdkInfo.getInstance().getUserAgent());
        jBase.put("version", SdkInfo.getInstance().getVersion());
        jBase.put("userid", SdkInfo.getInstance().getUserId());
        jBase.put("mac", MyApplication.getInstance().
                getDeviceKey());

        jBase.put("appcode", SdkInfo.getInstance().getAppKey());

        //加入帐号信息
        AccountInfo accountInfo = AppConfigManager.getInstance().getConfigInfo().getAccountInfo();
        if (accountInfo != null) {
            jBase.put("acc", accountInfo.mAccount);
            jBase.put("act", accountInfo.mAccType);
        }
        //加入百度push 的uid
        BaiduUserInfo baiduUserInfo = CacheForEverHelper.getBaiduUserInfo();
        if (baiduUserInfo != null) {
            jBase.put("puid", baiduUserInfo.mBaiduUserID);
            jBase.put("pcnid", baiduUserInfo.mBaiduChannelID);
        }

        if(params != null){

            ArrayList<ProtocolParam> plist = params.getParams();
            for(int i=0;i<plist.size();i++)
                jParam.put(plist.get(i).Name, plist.get(i).Value);
        }

        JSONArray jArray = new JSONArray();
        // Elements are held as given and turned into JSON only when toString runs below.
        jArray.addAll(alist);

        jParam.put(listName, jArray);

        JSONObject jRequest = new JSONObject();
        jRequest.put("base", jBase);
        jRequest.put(pageName, jParam);

        return jRequest.toString();

    }

    /**
     * Writes the same request/base/param layout through a streaming writer instead of an element
     * tree, so the start and end calls must stay paired and in this order. Account and push
     * elements are written only when present. The param group holds appendParams first, then the
     * "scriptinfo" part that uploadScriptInfo writes itself. Returns null after printing the stack
     * trace if the writer raises one of the three caught exceptions.
     */
    public String buildUploadScriptXml(UploadScriptInfo uploadScriptInfo, ProtocolParams appendParams){

        XmlStreamWriter writer = new XmlStreamWriter();

        try {
            writer.startElement("request"); // 起点元素
            writer.startGroup("base");

            writer.addElement(SdkInfo.getInstance().getAppCode(), "appid");
            writer.addElement(SdkInfo.getInstance().getAppKey(), "appcode");
            writer.addElement(SdkInfo.getInstance().getUid(), "uid");
            writer.addElement(SdkInfo.getInstance().getImsi(), "imsi");
            writer.addElement(SdkInfo.getInstance().getImei(), "imei");
            writer.addElement(SdkInfo.getInstance().getSid(), "sid");
            writer.addElement(SdkInfo.getInstance().getCaller(), "caller");
            writer.addElement(SdkInfo.getInstance().getApn(), "apn");
            writer.addElement(SdkInfo.getInstance().getNetType(), "nettype");
            writer.addElement(SdkInfo.getInstance().getProtocolVersion(), "protocolver");
            writer.addElement(SdkInfo.getInstance().getOsId(), "osid");
            writer.addElement("<![CDATA[" + SdkInfo.getInstance().getUserAgent() + "]]>", "ua");
            writer.addElement(SdkInfo.getInstance().getVersion(), "version");
            writer.addElement(SdkInfo.getInstance().getUserId(), "userid");
            writer.addElement(MyApplication.getInstance().getDeviceKey(), "mac");
            //加入帐号信息
            AccountInfo accountInfo = AppConfigManager.getInstance().getConfigInfo().getAccountInfo();
            if (accountInfo != null) {
                writer.addElement(accountInfo.mAccount, "acc");
                writer.addElement(accountInfo.mAccType, "act");
            }
            BaiduUserInfo baiduUserInfo = CacheForEverHelper.getBaiduUserInfo();
            if (baiduUserInfo != null) {
                writer.addElement(baiduUserInfo.mBaiduUserID, "puid");
                writer.addElement(baiduUserInfo.mBaiduChannelID, "pcnid");
            }

            writer.endGroup("base");

            writer.startGroup("param");
            if (appendParams != null) {
                ArrayList<ProtocolParam> plist = appendParams.getParams();
                for (ProtocolParam pp : plist)
                    writer.addElement(pp.Value, pp.Name);
            }

            if(uploadScriptInfo != null) {

                // The script info writes its own elements into the still-open param group, so this
                // call must come before endGroup("param").
                uploadScriptInfo.appendScriptInfo("scriptinfo", writer);
            }


            writer.endGroup("param");

            return writer.toXmlString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns only the parameters as one flat JSON object with no base section; a null params
     * gives "{}".
     */
    public String buildJsonParams(ProtocolParams params){
        JSONObject jParam = new JSONObject();

        if(params != null){

            ArrayList<ProtocolParam> plist = params.getParams();
            for(int i=0;i<plist.size();i++)
                jParam.put(plist.get(i).Name, plist.get(i).Value);
        }

        return jParam.toString();
    }

    /**
     * Builds a compact flat object holding the app code under "a" and the client version under
     * "v", with the parameters merged into the same object. Parameters are added last, so a pair
     * named "a" or "v" replaces those values, for example a pair v=2 sends "v":"2".
     */
    public String buildShortJsonRequest(ProtocolParams params)
    {
        JSONObject jBase = new JSONObject();
        jBase.put("a", SdkInfo.getInstance().getAppCode());

        //加入客户端版本
        jBase.put("v", SdkInfo.getInstance().getVersion());


        if(params != null) {
            ArrayList<ProtocolParam> plist = params.getParams();
            for (int i = 0; i < plist.size(); i++)
                jBase.put(plist.get(i).Name, plist.get(i).Value);
        }

        return jBase.toString();
    }
}
