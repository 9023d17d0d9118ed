/*
 * Part of the traffic module stand-in (lib.bisflow); this check is the real one.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppUtils {

    /**
     * True when the app may draw over other apps; otherwise opens the system page that grants it,
     * whose result comes back as request 14.
     */
    public static boolean checkFloatingWindowPermission(Activity activity) {
        if (Settings.canDrawOverlays(activity)) {
            return true;
        }
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 14);
        return false;
    }
}
