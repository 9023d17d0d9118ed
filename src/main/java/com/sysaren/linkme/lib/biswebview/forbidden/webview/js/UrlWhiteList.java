/*
 * Decides whether a URL's host appears in a pipe-separated host list read from the CMS column
 * COMMON_WHITE_LIST. It returns false when the item, its value or the URL is null, and when
 * parsing fails.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.js;

import android.net.Uri;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;

public class UrlWhiteList {
    public static boolean isInWhiteList(String url) {
        boolean inWhiteList = false;
        ConfigConstant.Item item = ILibBisCmsContract.Factory.getSingleInstance().getItem(ConfigConstant.Column.COMMON_WHITE_LIST);
        if (item != null && item.cfgValue != null && url != null) {
            try {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                Lg.i("inWhiteList host:" + host);
                String[] split = item.cfgValue.split("\\|");
                for (int i = 0; i < split.length; i++) {
                    if (split[i].equals(host)) {
                        inWhiteList = true;
                        break;
                    }
                }

            } catch (Exception e) {
                Lg.w(e);
            }
        }

        return inWhiteList;
    }
}
