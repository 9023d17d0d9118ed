/*
 * Sets a view's visibility only if it differs, ignoring null views.
 */
package com.sysaren.linkme.immutable.utils;

import android.view.View;

public class UiUtil {

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
