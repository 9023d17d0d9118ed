/*
 * Inflates a menu layout into a focusable, wrap-content PopupWindow, attaches one click listener
 * to the listed buttons, and shows the window as a drop-down below an anchor view.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * 弹出框辅助类
 */
public class PopupHelper {

    /**
     * 显示弹出菜单。
     *
     * @param context         上下文
     * @param menuViewId      菜单布局ID
     * @param menuViewBtnIds  菜单布局内按钮ID
     * @param anchorView      锚定的view
     * @param onClickListener 被点击的事件
     */
    public static PopupWindow show(Context context, int menuViewId, int[] menuViewBtnIds, View anchorView,
                                   View.OnClickListener onClickListener) {
        // A new window is created on every call and returned to the caller, so dismissing it later
        // is up to the caller.
        PopupWindow popupMenu = createPopup(context, menuViewId, menuViewBtnIds, anchorView, onClickListener);
        if (!popupMenu.isShowing()) {
            popupMenu.showAsDropDown(anchorView);
        } else {
            popupMenu.dismiss();
        }
        return popupMenu;
    }

    private static PopupWindow createPopup(Context context, int menuViewId, int[] menuViewBtnIds, View anchorView,
                                           View.OnClickListener onClickListener) {
        PopupWindow popup = null;
        View popupView = LayoutInflater.from(context).inflate(menuViewId, null);
        if (popupView != null) {
            Button button;
            // Every id must name a Button in the inflated layout; all the buttons share one
            // listener, so it must tell them apart by view id.
            for (int id : menuViewBtnIds) {
                button = popupView.findViewById(id);
                button.setOnClickListener(onClickListener);
            }

            popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置PopupWindow属性
            popup.setTouchable(true);
            // Being focusable and outside-touchable with a background lets a tap outside the popup
            // dismiss it.
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        }
        return popup;
    }

}
