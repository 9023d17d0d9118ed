/*
 * Drives the web page header: the constructor routes the nav bar's back and close clicks to the
 * WebViewCallback, and the right view is rebuilt from a numeric action code or from a JSON style.
 * Each call clears the right view's background and replaces its text and click listener, so the
 * last call wins; setNavStyle leaves rightAction unchanged, so getRightAction still reports the
 * last code.
 */
package com.sysaren.linkme.lib.biswebview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.biswebview.entity.NavStyleInfo;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.WebViewCallback;
import com.sysaren.linkme.lib.widget.NavBar;

/**
 * 页面头部样式：返回、关闭，以及右上角按钮。
 * <p>
 * 右上角按钮代码：-1 隐藏，-2 分享，-3 免流服务，-4 更多，-5 钱包菜单，-6 账户菜单，-9 资讯分享，
 * 0 及以上为刷新（0 为默认刷新图标，其余为该图片资源）。
 */
public class HeaderStyleHelper {
    private final WebViewCallback callback;
    private final NavBar navBar;
    /**
     * Starts at -1, the hidden code, until a code is set.
     */
    private int rightAction = -1;

    public HeaderStyleHelper(Activity activity, final WebViewCallback callback, NavBar navBar) {
        this.callback = callback;
        this.navBar = navBar;
        navBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBack();
            }
        });
        navBar.getmBtnLeftClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClose();
            }
        });
    }

    public int getRightAction() {
        return rightAction;
    }

    public void setRightAction(int code) {
        setRightResourceWithDesc(code, null);
    }

    public void setRightResource(int code) {
        setRightResourceWithDesc(code, null);
    }

    /**
     * Codes with no branch, such as -1, -7, -8 or anything below -9, leave click null and so hide
     * the view.
     */
    public void setRightResourceWithDesc(final int code, final String desc) {
        // Recorded first, so getRightAction also returns codes that end up hidden.
        rightAction = code;
        final TextView rightView = navBar.getRightView();
        // Clears any image a previous positive code left behind before the new look is applied.
        rightView.setBackground(null);
        View.OnClickListener click = null;
        String word = "";
        if (code == -2 || code == -9) {
            word = "分享";
            click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (code == -2) {
                        callback.onShareClick();
                    } else {
                        callback.onNewsShareClick();
                    }
                }
            };
        } else if (code == -3) {
            word = "免流";
            click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onFreeClick();
                }
            };
        } else if (code == -4 || code == -5 || code == -6) {
            // Menu codes: -4 "更多", -5 "钱包", -6 "账户"; only the account menu passes desc on to the
            // callback.
            word = code == -4 ? "更多" : code == -5 ? "钱包" : "账户";
            click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (code == -4) {
                        callback.onPopClick(v);
                    } else if (code == -5) {
                        callback.onPopFundClick(v);
                    } else {
                        callback.onPopMAClick(v, desc);
                    }
                }
            };
        } else if (code >= 0) {
            // 0 shows the refresh label; any positive code is used as a drawable resource id with
            // empty text, and both refresh on click.
            if (code == 0) {
                word = "刷新";
            } else {
                rightView.setBackgroundResource(code);
            }
            click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRefresh();
                }
            };
        }
        rightView.setText(word);
        rightView.setOnClickListener(click);
        // Visible exactly when one of the branches set a listener.
        rightView.setVisibility(click == null ? View.GONE : View.VISIBLE);
    }

    /**
     * 按页面给的样式设置右上角文字链接
     */
    public void setNavStyle(String json) {
        final NavStyleInfo info;
        // Malformed JSON is logged and ignored, leaving the header as it was; so is an answer
        // without text.
        try {
            info = new Gson().fromJson(json, NavStyleInfo.class);
        } catch (RuntimeException e) {
            Lg.w("opChangeNavStyle", e);
            return;
        }
        if (info == null || TextUtils.isEmpty(info.text)) {
            return;
        }
        TextView rightView = navBar.getRightView();
        // Resets any image from a positive action code so only the text shows; the click opens
        // info.url through onTxtUrlClick.
        rightView.setBackground(null);
        rightView.setText(info.text);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTxtUrlClick(info.url);
            }
        });
        rightView.setVisibility(View.VISIBLE);
    }
}
