/*
 * Builds the URLs of the web pages and REST endpoint the app opens. Most getters pick a test or
 * production host from Environment.isStg() on each call. Public getters append fixed paths to one
 * of three base prefix methods, so editing a prefix moves every URL built on it.
 */
package com.sysaren.linkme.lib.biswebview;

import com.sysaren.linkme.immutable.Environment;

public class WebPageUrls {
    /**
     * appUrl前缀
     */
    public static String getAppBaseUrl() {
        // Environment.isStg() is consulted on every call, so nothing here caches the chosen host.
        return Environment.isStg() ? "http://test-portal.example:10080/m/xk_linkme/app"
                : "https://portal.example/m/xk_linkme/app";
    }

    /**
     * 联麦流量详情
     */
    public static String getFlowDetailUrl() {
        return getWifiAppBaseUrl() + "/mianliu/control/release/flowDetail.html";
    }

    /**
     * 我的业务
     */
    public static String getMyServiceUrl() {
        return Environment.isStg() ? "http://test-hotspot.example:50080/page/dfp/my-service.html"
                : "https://hotspot.example/page/dfp/my-service.html";
    }

    /**
     * im对话
     */
    public static String getImChatUrl() {
        // Returns the same string whatever Environment reports.
        return "https://chat.example/appIm/?msgInfo=&channel=APPIM&authorizerAppid=YOUR_APP_ID&eid=YOUR_EID";
    }

    /**
     * 文字留言
     */
    public static String getLeaveMessageUrl() {
        return "https://chat.example/appIm/components/leave_message.html?msgInfo=&channel=APPIM&authorizerAppid=YOUR_APP_ID&eid=YOUR_EID";
    }

    /**
     * 交易记录
     */
    public static String getTransRecordUrl() {
        return getAppBaseUrl() + "/coinPurse/release/transRecord.html";
    }

    /**
     * 帮助中心
     */
    public static String getHelpCenterUrl() {
        return getAppBaseUrl() + "/coinPurse/release/helpCenter.html";
    }

    /**
     * 用户信息
     */
    public static String getUserInfoUrl() {
        return getAppBaseUrl() + "/coinPurse/release/userInfo.html";
    }

    /**
     * 分享接口r获取词库接口
     */
    public static String getShareWordlistUrl() {
        // Result is a REST endpoint under the operations prefix, not a page under the app prefix.
        return getOpRestBaseUrl() + "/getShareWordlist";
    }

    /**
     * WIFI toC service页appUrl前缀
     */
    private static String getWifiAppBaseUrl() {
        return Environment.isStg() ? "http://test-hotspot.example:50080/w/pa_wifi/app"
                : "https://hotspot.example/w/pa_wifi/app";
    }

    /**
     * 运营接口前缀
     */
    private static String getOpRestBaseUrl() {
        // Test host uses HTTPS on port 31443, unlike the plain HTTP test hosts above.
        return Environment.isStg() ? "https://test-ops.example:31443/pawf-op/rest"
                : "https://ops.example/pawf-op/rest";
    }
}
