/*
 * Shows toasts, short by default, and does nothing when the context is null.
 */
package com.sysaren.linkme.lib.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toast(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, String msg, int duration) {
        if (context != null) {
            Toast.makeText(context, msg, duration).show();
        }
    }

    /** A toast for a failure. */
    public static void toastWithIconFail(Context context, String msg) {
        // Failure messages use the long duration so they stay on screen longer.
        toast(context, msg, Toast.LENGTH_LONG);
    }
}
