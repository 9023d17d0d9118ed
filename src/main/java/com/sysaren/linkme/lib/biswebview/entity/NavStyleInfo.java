/*
 * Holds one navigation bar button: its target url, a numeric type and its label text.
 */
package com.sysaren.linkme.lib.biswebview.entity;

/**
 * 导航栏样式数据实体
 */
public class NavStyleInfo {
    // 跳转url
    public String url;

    public int type;

    // 跳转按钮文案
    public String text;
}
