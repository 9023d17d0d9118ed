package com.sysaren.linkme.lib.biswebview;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import static org.junit.Assert.fail;

/** Clicks a dialog's button by its word, as a user would. */
final class SpecialDialogs {

    static void click(Dialog dialog, String word) {
        for (TextView view : PageLauncher.find(dialog.getWindow().getDecorView(), TextView.class)) {
            if (word.contentEquals(view.getText())) {
                view.performClick();
                PageTestBase.idle();
                return;
            }
        }
        fail("no " + word + " in the dialog");
    }
}
