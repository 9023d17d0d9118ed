/*
 * Thin wrapper over android.util.Log that writes every entry under one tag; messages pass through
 * String.valueOf, so a null message is logged as the text "null".
 */
package com.sysaren.linkme.immutable.log;

import android.util.Log;

/**
 * App log, one tag for the whole app.
 */
public class Lg {
    private static final String TAG = "linkme";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    /**
     * Logs only the throwable's stack trace, with an empty message.
     */
    public static void e(Throwable tr) {
        Log.e(TAG, "", tr);
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, String.valueOf(msg), tr);
    }
}
