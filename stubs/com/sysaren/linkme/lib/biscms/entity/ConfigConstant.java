/* Part of the server-config stand-in (lib.biscms): the config columns this module reads. */
package com.sysaren.linkme.lib.biscms.entity;

public class ConfigConstant {

    public enum Column {
        COMMON_WHITE_LIST,
        COMMON_WEB_OPEN_APP,
        PAF_TAB_SWITCH,
        FLOW_MENU
    }

    public static class Item {
        public String cfgValue;
        public String url;

        public Item(String cfgValue, String url) {
            this.cfgValue = cfgValue;
            this.url = url;
        }
    }
}
