/*
 * Error panel view. On construction it inflates the error_base layout into itself and sends taps
 * on its refresh text to a listener that is supplied later through setErrorClick.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sysaren.linkme.lib.biswebview.R;

public class ErrorBaseLayout extends RelativeLayout {

  public ErrorBaseLayout(Context context) {
    super(context);
    // context must be set before setupErrorView runs, because that method reads it to get the
    // inflater.
    this.context = context;
    setupErrorView();
  }

  private void setupErrorView(){
    View errView = LayoutInflater.from(context).inflate(R.layout.error_base, this, false);
    errView.findViewById(R.id.tv_err_refresh).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The listener is read when the tap happens, so setErrorClick must be called before the
        // first tap, and a later call replaces it.
        clickListener.onClick(v);
      }
    });
    addView(errView);
  }

  private Context context;
  private OnClickListener clickListener;

  public void setErrorClick(OnClickListener clickListener){
    this.clickListener = clickListener;
  }


}
