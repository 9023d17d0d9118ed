package com.sysaren.linkme.lib.biswebview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Clicks a dialog's button, as a user would. */
final class SpecialDialogs {

    /** By its word. */
    static void click(Dialog dialog, String word) {
        // Button extends TextView, so buttons match by their label too; only the first view whose
        // text equals the word is clicked.
        for (TextView view : PageLauncher.find(dialog.getWindow().getDecorView(), TextView.class)) {
            if (word.contentEquals(view.getText())) {
                view.performClick();
                PageTestBase.idle();
                return;
            }
        }
        fail("no " + word + " in the dialog");
    }

    /** By which one it is: SpecialDialog's negative button stands before its positive one. */
    static void click(Dialog dialog, int which) {
        List<Button> buttons = PageLauncher.find(dialog.getWindow().getDecorView(), Button.class);
        assertEquals(2, buttons.size());
        // Index 1 only for BUTTON_POSITIVE; any other value of which, neutral included, clicks
        // index 0.
        buttons.get(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0).performClick();
        PageTestBase.idle();
    }
}
