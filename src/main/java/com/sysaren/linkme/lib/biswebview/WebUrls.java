/*
 * Builds the web page and REST addresses that the web-view module opens or hands to pages. Each
 * environment-dependent getter returns the test host when Environment.isStg() is true and the
 * production host otherwise. Page getters add a fixed path to one of three base getters, so
 * switching the environment changes every derived address at once.
 */
package com.sysaren.linkme.lib.biswebview;

import com.sysaren.linkme.immutable.Environment;

/**
 * Description: Web Url
 * <p>
 * 集合所有web调用的url、及该模块要传给Web的url
 */
public class WebUrls {

    /**
     * 免流订单详情
     */
    public static String getFlowDetailUrl() {
        // The path is added to the private wifi base, so in staging this resolves under the test
        // wifi host on port 50080.
        return getWifiAppUrl() + "/mianliu/control/release/flowDetail.html";
    }

    /**
     * 我的服务
     */
    public static String getMyServiceUrl() {
        return Environment.isStg()
                ? "http://test-wifi.example:50080/page/dfp/my-service.html"
                : "https://wifi.example/page/dfp/my-service.html";
    }


    /**
     * 客服的h5地址（带标题参数）
     */
    public static String getKefuUrlWithTitle() {
        // The query string is already percent-encoded and must be kept exactly as written, because
        // encoding it again would change the value the page receives.
        return "https://resource.ntalker.com/kehu/YOUR_SITE_ID.html?title=%25e5%25b9%25b3%25e5%25ae%2589%25e4%25bc%2598%25e8%2581%2594App&settingid=YOUR_SETTING_ID";
    }

    public static String getKefuUrl() {
        return "https://resource.ntalker.com/kehu/YOUR_SITE_ID.html";
    }


    // 钱串子
    public static String getTransRecordUrl() {
        // All three coin purse pages share the getAppUrl base and differ only in their html path.
        return  getAppUrl() + "/coinPurse/release/transRecord.html";
    }

    public static String getHelpCenterUrl() {
        return  getAppUrl() + "/coinPurse/release/helpCenter.html" ;
    }

    public static String getUserInfoUrl() { return getAppUrl() + "/coinPurse/release/userInfo.html";
    }


    public static String getShareWordlistUrl() {
        return getPawfRestUrl() + "/getShareWordlist";
    }

    //APP专题页
    public static String getAppUrl() {
        // This is the public base for the coin purse pages and is also available to other callers.
        return Environment.isStg()
                ? "http://test-portal.example:10080/m/xk_linkme/app"
                : "https://portal.example/m/xk_linkme/app";
    }

    // WIFI专题页
    private static String getWifiAppUrl() {
        return Environment.isStg()
                ? "http://test-wifi.example:50080/w/pa_wifi/app"
                : "https://wifi.example/w/pa_wifi/app";
    }

    private static String getPawfRestUrl() {
        return Environment.isStg()
                ? "https://test-api.example:31443/pawf-op/rest"
                : "https://api.example/pawf-op/rest";
    }
}
