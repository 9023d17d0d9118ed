/*
 * Static helpers for pages: one returns the open id from the auth module, the other opens a URL
 * with a title in ActionItemActivity through the navigation module's page jumper.
 */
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


    public static void openPage(Context context, String title, String url) {
        // A null context or empty URL does nothing; a null title is still passed through as
        // param_title.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A context that is not an activity can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK, so that flag is added only in this branch.
        if (!(context instanceof Activity)) {
            ILibBisNavContract.Factory.getSingleInstance().newPageJumper().putExtra("param_title", title)
                    .putExtra("param_url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).jumpTo(context, ActionItemActivity.class);
        } else{
            ILibBisNavContract.Factory.getSingleInstance().newPageJumper().putExtra("param_title", title)
                    .putExtra("param_url", url).jumpTo(context, ActionItemActivity.class);
        }

    }

}
