package com.sysaren.linkme.lib.widget.activity;

/**
 * A screen part that may take the back press; true when it did.
 */
public interface BackAvailable {
    /**
     * False passes the press on to the screen.
     */
    boolean onBackPressed();
}
