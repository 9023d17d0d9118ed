/*
 * Declares the callbacks a screen hosting a web view must supply: running posted work, holding
 * RxJava subscriptions, title, toast and loading feedback, header and navigation styling, sharing,
 * registration, back handling, full-screen mode, progress and a page's custom view; each
 * implementer defines the behavior.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.widget;

import android.view.View;
import android.webkit.WebChromeClient;

import rx.Subscription;

public interface WebViewHostUi {

    void postRunable(Runnable runnable);

    void subscribe(Subscription subscription);

    void setTitle(String title);

    void showToast(String s);

    void showLoading();

    void hideLoading(String s);

    void loading(String s);

    void showSuccess();

    void showFail();

    void setHeaderRightResource(int resId);

    void setHeaderRightResource(int resId, String shareTitle);

    void displayShareComp(String shareTitle, String shareContent);

    void goToRegister(String callback, String type);

    void webPageBack(String webPageType, String webPageTarget);

    void registerBackOperation(String operation, String args);

    void opAppShare(String shareTitle, String shareContent);

    void opChangeNavStyle(String color, String show);

    void fullScreen(String full, String navTitle);

    void setProgress(int progress);

    /**
     * The callback comes from Android's WebChromeClient, whose onCustomViewHidden tells the web
     * view that the custom view was dismissed.
     */
    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void hideCustomView();
}
