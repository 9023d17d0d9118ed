/*
 * Carries the page's full-screen flag as a string, and toString wraps it in braces for logging.
 */
package com.sysaren.linkme.lib.biswebview.entity;

/**
 * 是否全屏显示
 */
public class FullScreenResult {
    public String isNeedFullScreen;

    @Override
    public String toString() {
        return "isNeedFullScreen = {" + isNeedFullScreen + "}";
    }
}
