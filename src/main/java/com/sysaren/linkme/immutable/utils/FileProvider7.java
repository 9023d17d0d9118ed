package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * File uris that other apps may open: content uris of the app's FileProvider from Android 7 on.
 */
public class FileProvider7 {
    public static final String AUTHORITY = "com.sysaren.linkme.fileprovider";

    /**
     * From Android 7 a file uri handed to another app throws, so a content uri is used; AUTHORITY
     * must match the provider declared in the manifest.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }
}
