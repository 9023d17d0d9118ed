package com.sysaren.linkme.lib.biswebview.entity;

/**
 * Description: All Web 页面的 Url
 */

public class WebPageItem {
    /**
     * The only field; nothing here checks that it is a URL.
     */
    public String url;     //链接
}
