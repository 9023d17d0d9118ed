/* Part of the analytics stand-in (lib.tracking): the actions this module records. */
package com.sysaren.linkme.lib.tracking.entity;

public class DataRecordType {
    public static final String LABEL_OK = "ok";

    public enum Actions {
        ACTIONS,
        ACTIONS_END_PAGE,
        ACTIONS_ERROR_PAGE,
        ACTIONS_START_PAGE,
        AD_YOUDAO_CLICK_INSTALL,
        CHANNEL_PAGE_CLICK_CLOSE,
        CLICK_FLOW_STORE_DETAILS,
        CONTENT_CLICK_BACK,
        SEND_SYSTEM_DOWNLOADMANAGER_SUC,
        SETTING_CUSTOMER_CARE_CLICK_BACK,
        SETTING_CUSTOMER_CARE_SHOW,
        SETTING_FLOW_WINDOW_SWITCH,
        WALLET_BANK_MANAGER,
        WALLET_HELP_CENTER,
        WALLET_PERSONAL_INFO,
        WALLET_PWD_MANAGER,
        WALLET_QUERY_TRADE,
        WALLET_RIGHT_MENU,
        WIFI_SHARE
    }
}
