/*
 * Stand-in for the app's share module (lib.share) and the share SDKs behind it, which are not
 * rebuilt here: the share panel is a plain dialog that shows what would be shared.
 */
package com.sysaren.linkme.lib.share;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

public interface ILibShareContract {

    ShareResponse getShareResponse();

    IShareApps newShareApps(BasicActivity activity, View anchor, String desc, String param);

    IShareApps newShareApps(BasicActivity activity, View anchor);

    void onActivityResultData(int requestCode, int resultCode, Intent data);

    /** Keeps the page that waits for a share's result. */
    class ShareResponse {
        public WebView webView;

        public void registerWebView(WebView webView, String callId) {
            registerWebView(webView, callId, null);
        }

        public void registerWebView(WebView webView, String callId, String type) {
            this.webView = webView;
        }

        public void unRegisterWebView() {
            webView = null;
        }
    }

    class Factory {
        private static final ShareResponse RESPONSE = new ShareResponse();

        private static final ILibShareContract INSTANCE = new ILibShareContract() {
            @Override
            public ShareResponse getShareResponse() {
                return RESPONSE;
            }

            @Override
            public IShareApps newShareApps(BasicActivity activity, View anchor, String desc, String param) {
                return new SharePanel(activity, desc);
            }

            @Override
            public IShareApps newShareApps(BasicActivity activity, View anchor) {
                return new SharePanel(activity, null);
            }

            @Override
            public void onActivityResultData(int requestCode, int resultCode, Intent data) {
                Lg.i("share result " + requestCode + "," + resultCode);
            }
        };

        public static ILibShareContract getSingleInstance() {
            return INSTANCE;
        }
    }

    class SharePanel implements IShareApps {
        private final BasicActivity activity;
        private String message;

        SharePanel(BasicActivity activity, String message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void setShareMsg(String title, String url) {
            message = title + "\n" + url;
        }

        @Override
        public void display() {
            new AlertDialog.Builder(activity).setTitle("分享").setMessage(message).show();
        }
    }
}
