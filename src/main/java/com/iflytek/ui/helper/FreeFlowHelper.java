/*
 * Rewrites request URLs for operator free-traffic access when the support_free_flow resource
 * switch is on. getCurrentFreeFlowItem picks the configured item that matches the device's
 * operator kind. When the shared config has no list, it loads one from a bundled XML and saves it
 * into that config. replaceHost swaps the first matching old host inside a URL, and resolveHostUrl
 * replaces the whole URL with the item's host URL. When the switch is off or there is no matching
 * item or host, both return the input unchanged.
 */
package com.iflytek.ui.helper;

import android.content.Context;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.loadconfig.FreeFlowHost;
import com.iflytek.http.protocol.loadconfig.FreeFlowItem;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.utility.DeviceUtil;

import java.util.List;

public class FreeFlowHelper {
    // 获取当前有效的 FreeFlowItem
    private static FreeFlowItem getCurrentFreeFlowItem(Context context){
        // 获取运营商类型
        String operatorCode = DeviceUtil.getOperatorCode(context);

        FreeFlowItem item = null;
        // A lookup happens only when an operator code exists and isValidOperator returns true for
        // it; otherwise the result is null.
        if (operatorCode != null && DeviceUtil.isValidOperator(operatorCode)) {
            List<FreeFlowItem> freeFlows = AppConfigManager.getInstance().getConfigInfo().getFreeFlowList();
            // The fallback fills the shared ConfigInfo and saves it, so later calls find a
            // non-empty list and skip the XML parse.
            if (freeFlows == null || freeFlows.size() <= 0) {
                // 配置中没有列表时从本地xml加载并保存
                freeFlows = FreeFlowListParser.parse(context, R.xml.freeflow_list);
                AppConfigManager.getInstance().getConfigInfo().setFreeFlowList(freeFlows);
                
				ConfigInfo.save(context, AppConfigManager.getInstance().getConfigInfo());
            }

            // The branches are tested in order and the first operator check that passes decides
            // the flow type. A code that passes none leaves item null.
            if (DeviceUtil.isChinaMobile(operatorCode)) {
                item = findFlowItem(freeFlows, FreeFlowItem.FLOW_TYPE_MOBILE);
            } else if (DeviceUtil.isChinaMobileWap(operatorCode)) {
                item = findFlowItem(freeFlows, FreeFlowItem.FLOW_TYPE_MOBILE_WAP);
            } else if (DeviceUtil.isChinaUnicom(operatorCode)) {
                item = findFlowItem(freeFlows, FreeFlowItem.FLOW_TYPE_UNICOM);
            } else if (DeviceUtil.isChinaUnicomWap(operatorCode)) {
                item = findFlowItem(freeFlows, FreeFlowItem.FLOW_TYPE_UNICOM_WAP);
            } else if (DeviceUtil.isChinaTelecom(operatorCode)) {
                item = findFlowItem(freeFlows, FreeFlowItem.FLOW_TYPE_TELCOM);
            } else if (DeviceUtil.isChinaTelecomWap(operatorCode)) {
                item = findFlowItem(freeFlows, FreeFlowItem.FLOW_TYPE_TELCOM_WAP);
            }
        }

        return item;
    }
    /**
     * 查找指定流量类型的 FreeFlowItem.
     * 
     * @param items    FreeFlowItem列表
     * @param flowType 流量类型
     * @return 匹配的项, 若未匹配flowType, 则返回null
     */
    public static FreeFlowItem findFlowItem(List<FreeFlowItem> items, String flowType) {
        if (items != null && items.size() > 0 && flowType != null) {
            for (FreeFlowItem item : items) {
                // The item's type is trimmed and compared without case, so a stored " ABC "
                // matches a requested "abc". The first match in list order wins, and null items or
                // types are skipped.
                if (item != null && item.mFlowType != null && flowType.equalsIgnoreCase(item.mFlowType
                        .trim())) {
                    return item;
                }
            }
        }
        return null;
    }
    // 根据运营模进行URL替换
    public static String replaceHost(Context context, String url){
        if(url == null){
            return null;
        }
        
        if (!ClientConfigParser.supportsFreeFlow(context)) {
            return url;
        }

        FreeFlowItem item = getCurrentFreeFlowItem(context);
        
        if(item == null){
            return url;
        }
        
        // Only the first host pair whose old host appears in the URL is applied, and
        // String.replace swaps every occurrence of that host. Example: with pairs A→B then C→D, a
        // URL containing both A and C gets every A turned into B, and C stays.
        for (int i = 0, size = item.mHostsList.size(); i < size; i++) {
            FreeFlowHost host = item.mHostsList.get(i);
            if(url.contains(host.mOldHost)){
                url = url.replace(host.mOldHost, host.mNewHost);
                break;
            }
        }
        
        return url;
    }
    // 运营商请求入口
    public static String resolveHostUrl(Context context, String url){
        // 免流量开关
        if (!ClientConfigParser.supportsFreeFlow(context)) {
            return url;
        }

        FreeFlowItem item = getCurrentFreeFlowItem(context);

        if (item != null && item.mHostUrl != null
                && item.mHostUrl.toLowerCase().startsWith("http://")) {
            return item.mHostUrl;
        }

        return url;
    }
}
