/*
 * Builds the dialog's views in code, stacked as close mark, title, message and a button row, all
 * sending clicks to this dialog's onClick. The setters change text and visibility after
 * construction; the listener is optional and every click dismisses the dialog.
 */
package com.sysaren.linkme.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a message, negative and positive buttons and a close button. The listener
 * gets BUTTON_POSITIVE, BUTTON_NEGATIVE, or 0 for close; the dialog then dismisses itself.
 */
public class SpecialDialog extends Dialog implements View.OnClickListener {
    private final TextView closeView;
    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;
    private DialogInterface.OnClickListener listener;

    public SpecialDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not dp.
        root.setPadding(40, 24, 40, 24);
        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setGravity(Gravity.END);
        closeView.setOnClickListener(this);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        // Hidden until setTitle gets a non-empty title.
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        negativeButton.setOnClickListener(this);
        positiveButton = new Button(context);
        positiveButton.setOnClickListener(this);
        // -2 is WRAP_CONTENT height; width 0 with weight 1 splits the row evenly between visible
        // buttons, so the positive button fills it alone while the negative one is GONE.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(closeView);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Overloads Dialog's setTitle(CharSequence) for String arguments; the inherited method sets
     * the window title, not this view.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text) {
        positiveButton.setText(text);
    }

    /** Shows the negative button. */
    public void setNegativeButton(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void setCloseButtonInvisible() {
        // INVISIBLE keeps the close row's height, so the layout below doesn't move.
        closeView.setVisibility(View.INVISIBLE);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the close mark falls to 0, which differs from BUTTON_POSITIVE (-1) and
        // BUTTON_NEGATIVE (-2).
        int which = v == positiveButton ? BUTTON_POSITIVE : v == negativeButton ? BUTTON_NEGATIVE : 0;
        if (listener != null) {
            listener.onClick(this, which);
        }
        // Runs after the listener, with or without one, so the listener still sees the dialog
        // showing.
        dismiss();
    }
}
