package com.sysaren.linkme.lib.trans.entity;

import android.os.Environment;

import java.io.File;

/**
 * BASE_CACHE is fixed when the class loads, so a later storage change is not picked up.
 */
public class Constance {
    /** Folder of the app's downloads, ending in a separator. */
    public static final String BASE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "linkme" + File.separator + "cache" + File.separator;
}
