/*
 * Builds the header in code: a 48dp horizontal bar holding four text views in the order back,
 * close, title, right, each made by addText with the same white 16sp style and 12dp side padding.
 */
package com.sysaren.linkme.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Page header: back, close, title and a right view. The back view shows by default, close and the
 * right view are hidden until a page asks for them.
 */
public class NavBar extends LinearLayout {
    private final TextView backView;
    private final TextView btnLeftClose;
    private final TextView titleView;
    private final TextView rightView;

    public NavBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        // Dip to pixels: at density 2.0, 48dp is 96 pixels.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        backView = addText("返回", 0);
        btnLeftClose = addText("关闭", 0);
        // INVISIBLE, not GONE, keeps the close slot's width, so showing it later doesn't shift the
        // title.
        btnLeftClose.setVisibility(INVISIBLE);
        // Weight 1 lets the title take all width the three wrap-content views leave over.
        titleView = addText("", 1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        rightView = addText("", 0);
        // GONE takes no space until a page shows a right action.
        rightView.setVisibility(GONE);
    }

    private TextView addText(String text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        view.setPadding(pad, 0, pad, 0);
        // Weighted views get width 0 so the weight alone sets their width; the others wrap their
        // text.
        addView(view, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight));
        return view;
    }

    public TextView getRightView() {
        return rightView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public boolean isLeftBackShow() {
        return backView.getVisibility() == View.VISIBLE;
    }

    public View getBackView() {
        return backView;
    }

    public View getmBtnLeftClose() {
        return btnLeftClose;
    }

    /**
     * Hides the whole bar; GONE frees its height for the content below.
     */
    public void hidden() {
        setVisibility(GONE);
    }
}
