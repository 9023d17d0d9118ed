/*
 * Event hooks for a web-view screen: URL text clicks, popup item clicks that carry their View or a
 * menu mark, and share, close, back, refresh and other actions, none of which returns a value.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.widget;

import android.view.View;

public interface WebViewCallback {
  void onTxtUrlClick(String url);

  void onPopClick(View v);

  void onPopFundClick(View v);

  void onPopMAClick(View v, String  menuMark);

  void onShareClick();

  void onNewsShareClick();

  void onSuggestClick();

  void onCustomerClick();

  void onClose();

  void onBack();

  void onRefresh();
  void onFlowStoreClick();
  void onFreeClick();
}
