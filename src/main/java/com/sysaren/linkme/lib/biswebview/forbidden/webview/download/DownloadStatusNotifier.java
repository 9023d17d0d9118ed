/*
 * Pushes download, install and open status to a page in a WebView by running a JavaScript
 * statusChange function through loadUrl, and reports an app download to a server. One shared
 * instance holds two pieces of state. callbackId chooses between two call formats, and
 * lastNotifyTime limits progress updates to one per 500 ms. The notify methods wrap the given
 * WebView in a one-element list and log exceptions instead of throwing them. startAppDownload runs
 * its request on an IO thread and only logs the outcome, on the main thread.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download;

import android.text.TextUtils;
import android.webkit.WebView;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.protocol.AppDownloadRequest;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.protocol.AppDownloadResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownloadStatusNotifier {

    /**
     * Constant names are written verbatim into the JavaScript calls, so renaming a constant
     * changes what the page receives.
     */
    public enum DownloadStatus {
        clean,
        package_installed,
        package_exist,
        package_not_exist,
        download_start,
        download_process_change,
        download_success,
        download_failed,
        install_success,
        install_failed,
        open_success,
        open_failed,
    }

    private static DownloadStatusNotifier instance;
    /**
     * When non-empty, status calls use the result form with this id as the last argument; when
     * empty, the two-argument form is used.
     */
    private String callbackId = "";


    /**
     * Time in milliseconds of the last progress update sent; it starts at 0, so the first update
     * always passes the throttle.
     */
    private long lastNotifyTime = 0L;

    /**
     * Lazily creates the single instance on the first call, so every caller shares callbackId and
     * the progress throttle.
     */
    public static DownloadStatusNotifier getInstance() {
        if (instance == null) {
            instance = new DownloadStatusNotifier();
        }
        return instance;
    }

    private DownloadStatusNotifier() {
    }

    /**
     * Maps each status to one statusChange call on the view; nothing is sent when the view is
     * null.
     */
    public void notifyStatus(WebView webView, DownloadStatus status, String packageName) {
        Lg.i("******loadData " + status.name() + "\t" + packageName);
        // The list always holds exactly one element, which may be null, and that case is skipped
        // in the loop.
        List<WebView> webViews = Collections.singletonList(webView);
        if (webViews != null && webViews.size() > 0) {
            for (WebView wv : webViews) {
                if (wv == null) {
                    continue;
                }
                try {
                    // Example with callbackId "7", status package_exist and packageName "com.a.b":
                    // the page runs statusChange("result",'{"package_exist":"com.a.b"}',"7"). The
                    // clean status sends an empty result value instead.
                    if (!TextUtils.isEmpty(callbackId)) {
                        switch (status) {
                            case clean:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"result\":\"\"}',\"" + callbackId + "\")");
                                break;
                            case package_installed:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"package_installed\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                            case package_exist:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"package_exist\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                            case package_not_exist:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"package_not_exist\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                            case download_start:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"download_start\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                            case download_process_change:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"download_process_change\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                            case download_success:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"download_success\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                            case download_failed:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"download_failed\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                            case install_success:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"install_success\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                            case install_failed:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"install_failed\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                            case open_success:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"open_success\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                            case open_failed:
                                wv.loadUrl("javascript:statusChange(\"result\",'{\"open_failed\":\"" + packageName + "\"}',\"" + callbackId + "\")");
                                break;
                        }
                    } else {
                        // Without a callback id the status name is the first argument, e.g.
                        // statusChange("download_success","com.a.b"); clean instead clears the
                        // document with document.write("").
                        switch (status) {
                            case clean:
                                wv.loadUrl("javascript:document.write(\"\")");
                                break;
                            case package_installed:
                                wv.loadUrl("javascript:statusChange(\"package_installed\",\"" + packageName + "\")");
                                break;
                            case package_exist:
                                wv.loadUrl("javascript:statusChange(\"package_exist\",\"" + packageName + "\")");
                                break;
                            case package_not_exist:
                                wv.loadUrl("javascript:statusChange(\"package_not_exist\",\"" + packageName + "\")");
                                break;
                            case download_start:
                                wv.loadUrl("javascript:statusChange(\"download_start\",\"" + packageName + "\")");
                                break;
                            case download_process_change:
                                wv.loadUrl("javascript:statusChange(\"download_process_change\",\"" + packageName + "\")");
                                break;
                            case download_success:
                                wv.loadUrl("javascript:statusChange(\"download_success\",\"" + packageName + "\")");
                                break;
                            case download_failed:
                                wv.loadUrl("javascript:statusChange(\"download_failed\",\"" + packageName + "\")");
                                break;
                            case install_success:
                                wv.loadUrl("javascript:statusChange(\"install_success\",\"" + packageName + "\")");
                                break;
                            case install_failed:
                                wv.loadUrl("javascript:statusChange(\"install_failed\",\"" + packageName + "\")");
                                break;
                            case open_success:
                                wv.loadUrl("javascript:statusChange(\"open_success\",\"" + packageName + "\")");
                                break;
                            case open_failed:
                                wv.loadUrl("javascript:statusChange(\"open_failed\",\"" + packageName + "\")");
                                break;
                        }
                    }
                } catch (Exception e) {
                    // loadUrl failures are logged and swallowed, so the caller never sees an
                    // exception.
                    Lg.e("Exception", e);
                }
            }
        }
    }

    /**
     * Sends a progress value to the page, but drops any call made within 500 ms of the last update
     * that was sent.
     */
    public void notifyProgress(WebView webView, DownloadStatus status, String name, int progress) {
        long time = System.currentTimeMillis();
        List<WebView> webViews = Collections.singletonList(webView);
        // Example: after an update sent at 0 ms, a call at 300 ms is dropped, and a call at 600 ms
        // is sent and resets the window. Dropped updates are not queued, so the final progress
        // value is lost unless another call comes more than 500 ms later.
        if (time - lastNotifyTime > 500) {
            lastNotifyTime = time;
            if (webViews != null && webViews.size() > 0) {
                for (WebView wv : webViews) {
                    Lg.i("******loadData notifyStatusChange javascript:statusChange(\"download_process_change\",\"" + name + "\",\"" + progress + "\")");
                    try {
                        if (!TextUtils.isEmpty(callbackId)) {
                            // Result form, for name "app.apk", progress 42 and callbackId "7":
                            // statusChange("result",'{"download_process_change":"app.apk",
                            // "process":"42"}',"7").
                            wv.loadUrl("javascript:statusChange(\"result\",'{\"download_process_change\":\""+ name + "\", \"process\":\"" + progress + "\"}\',\""+callbackId+"\")");
                        } else {
                            // The other form passes name and progress as separate string
                            // arguments, e.g.
                            // statusChange("download_process_change","app.apk","42").
                            wv.loadUrl("javascript:statusChange(\"download_process_change\",\"" + name + "\",\"" + progress + "\")");
                        }
                    } catch (Exception e) {
                        Lg.e("Exception", e);
                    }
                }
            }
        }else {
            // Reached only when the call is throttled; nothing is sent to the page.
            Lg.i("******loadData notifyStatusChange mWebView is null");
        }
    }

    /**
     * 上报appstore
     * @param appId
     */
    public void startAppDownload(final String appId, final String deviceid, final String jsessionid) {
        // subscribeOn makes this subscribe function run on an IO thread, so the request is built
        // and executed off the main thread; observeOn moves the subscriber callbacks to the main
        // thread.
        Observable.create(new Observable.OnSubscribe<AppDownloadResponse>() {
            @Override
            public void call(final Subscriber<? super AppDownloadResponse> subscriber) {
                AppDownloadRequest request = new AppDownloadRequest(new IRequestCallBack<AppDownloadResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, AppDownloadResponse response) {
                        // Nothing is emitted once the subscriber has unsubscribed, so a late
                        // response is dropped.
                        if (!subscriber.isUnsubscribed()) {
                            //先判断是否是成功。
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                                return;
                            }

                            //发生错误，取出错误信息
                            if (status.getThrowable() != null) {
                                subscriber.onError(status.getThrowable());
                            } else {
                                // A failure without a throwable still ends the stream, with a
                                // placeholder error, so onError runs for each failed status while
                                // subscribed.
                                subscriber.onError(new Throwable("status.getThrowable() == null"));
                            }
                        }
                    }
                });
                // Request fields are filled before exec() so they are in place when it runs.
                request.appid = appId;
                request.deviceId = deviceid;
                request.jsessionid =jsessionid;
                request.exec();
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<AppDownloadResponse>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; this method gives the caller no result and no retry.
                Lg.i("AppDownloadService::" + "fail::" + e.toString());
            }

            @Override
            public void onNext(AppDownloadResponse response) {
                // A null response on success is logged as a failure.
                if (response != null) {
                    Lg.i("AppDownloadService::" + "success::" + response.toString());
                } else {
                    Lg.i("AppDownloadService::" + "fail::");
                }
            }
        });
    }
}
