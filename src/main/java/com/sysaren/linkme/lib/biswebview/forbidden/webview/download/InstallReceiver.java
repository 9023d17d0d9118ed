/*
 * Listens for package-added broadcasts and passes the installed package name to a Handler. It
 * sends message 1000 with a packageName string in the message's data bundle. Other actions, an
 * empty action or a missing handler are ignored.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;

public class InstallReceiver extends BroadcastReceiver {
    private Handler handler;
    /**
     * Without a handler, onReceive only logs the action.
     */
    public InstallReceiver(){}
    public InstallReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        Lg.i("InstallBroadCastReceiver action "+action);
        if (!StringUtil.isEmpty(action)) {
            if(handler!=null) {
                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    String dataContent = intent.getDataString();
                    Lg.i("InstallBroadCastReceiver dataContent " + dataContent);
                    if (!StringUtil.isEmpty(dataContent) && dataContent.contains(":")) {
                        // The package name is the part after the first colon, e.g.
                        // "package:com.a.b" gives "com.a.b".
                        String pkgName = dataContent.split(":")[1];
                        Message msg = handler.obtainMessage(1000);
                        msg.setData(new Bundle());
                        msg.getData().putString("packageName", pkgName);
                        // sendMessage delivers on the Handler's own looper thread, not necessarily
                        // the receiver's.
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }
}
