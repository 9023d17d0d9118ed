/*
 * Builds one Intent step by step: the put and add methods return this for chaining, then jumpTo
 * opens a page by class or handlePageJump by uri.
 */
package com.sysaren.linkme.lib.bisnav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sysaren.linkme.immutable.log.Lg;

/**
 * Collects extras and flags, then opens a page.
 */
public class PageJumper {
    /**
     * One intent per jumper; a second jump sends the extras and flags gathered so far again.
     */
    private final Intent intent = new Intent();

    public PageJumper putExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public PageJumper putExtra(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public PageJumper addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

    public void jumpTo(Context context, Class<?> page) {
        intent.setClass(context, page);
        context.startActivity(intent);
    }

    /**
     * Opens an app link such as {@code paxklinkme://open?page=...} with whatever page handles it.
     */
    public void handlePageJump(Activity activity, String pageCode) {
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pageCode));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Lg.w("no page for " + pageCode, e);
        }
    }
}
