package com.sysaren.linkme.lib.biswebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;

public class WebViewUtil {

    public static String getOpenId2() {
        return ILibBisAuthContract.Factory.getSingleInstance().getOpenId();
    }


    public static void openPage(Context fragment, String title, String url) {
        if (fragment == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (!(fragment instanceof Activity)) {
            ILibBisNavContract.Factory.getSingleInstance().newPageJumper().putExtra("param_title", title)
                    .putExtra("param_url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).jumpTo(fragment, ActionItemActivity.class);
        } else{
            ILibBisNavContract.Factory.getSingleInstance().newPageJumper().putExtra("param_title", title)
                    .putExtra("param_url", url).jumpTo(fragment, ActionItemActivity.class);
        }

    }

}
