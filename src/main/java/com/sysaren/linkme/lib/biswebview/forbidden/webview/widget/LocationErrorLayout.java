/*
 * Location-error panel view. On construction it inflates the error_location layout into itself and
 * sends taps on its setting_location view to a listener that is given later through
 * setLocationErrorClick.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sysaren.linkme.lib.biswebview.R;

public class LocationErrorLayout extends RelativeLayout {

  public LocationErrorLayout(Context context) {
    super(context);
    // context must be assigned before setupLocationErrorView, which calls getSystemService on it.
    this.context = context;
    setupLocationErrorView();
  }

  private LayoutInflater inflater;

  private void setupLocationErrorView(){
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View errView = inflater.inflate(R.layout.error_location, this, false);
    errView.findViewById(R.id.setting_location).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // The listener is looked up at tap time, so setLocationErrorClick must be called before
        // the user can tap, and a later call replaces the handler.
        clickListener.onClick(v);
      }
    });
    addView(errView);
  }

  private Context context;
  private OnClickListener clickListener;

  public void setLocationErrorClick(OnClickListener clickListener){
    this.clickListener = clickListener;
  }


}
