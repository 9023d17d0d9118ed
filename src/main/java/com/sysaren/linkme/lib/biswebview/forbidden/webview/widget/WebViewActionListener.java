/*
 * Operations a web-view host offers: header title and right icon, load progress and loading,
 * failure and success states, posting runnables and toasts, taking Rx subscriptions, showing and
 * hiding full-screen custom views, and a group of actions that take string arguments such as a
 * param and msg pair.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.widget;

import android.view.View;
import android.webkit.WebChromeClient;

import rx.Subscription;

public interface WebViewActionListener {
  void setTitle(String title);

  void setHeaderRightResource(final int rid);

  /**
   * Overload that also passes a description along with the header resource.
   */
  void setHeaderRightResource(final int rid, final String desc);

  void setProgress(int progress);

  void showLoading();

  void showFail();

  void showSuccess();

  void setFailUrl(String url);

  void postRunable(Runnable runnable);

  void showToast(String msg);

  void loading(String msg);

  void hideLoading(String msg);

  void goToRegister(String param, String msg);

  void opChangeNavStyle(String param, String msg);

  void webPageBack(String msg, String callId);

  void registerBackOperation(String param, String msg);

  void displayShareComp(String param, String msg);

  void opAppShare(String param, String msg);

  void fullScreen(String param, String msg);

  void subscribe(Subscription subscription);

  /**
   * Has the same parameters as WebChromeClient's onShowCustomView, so it can be passed straight
   * through.
   */
  void showCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);

  void hideCustomView();
}
