/*
 * Bridges calls from an H5 page in an AppWebView to native features and reports download progress
 * back to that page. Each public page-facing method takes a message, usually JSON, and a callId.
 * Many hand the work to JsBridgeApi or to the WebViewActionListener. Others answer by loading a
 * javascript callback URL built with WebViewHelper.buildCallbackUrl that echoes the callId. For
 * payments, wxPayJsSDK and aliPayJsSDK funnel into uniPayJsSDK, which fetches order data and then
 * calls opWxPay or opAliPay. As the DownloadCallback that doDownload gives to DownloadManager2,
 * the class drives one shared DownloadNotification and posts each status change through the
 * listener to DownloadStatusNotifier.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.js;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisauth.entity.UserData;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.biswebview.AppWebView;
import com.sysaren.linkme.lib.biswebview.WebUrls;
import com.sysaren.linkme.lib.biswebview.entity.WebPageItem;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.WebViewHelper;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.DownloadStatusNotifier;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.support.DownloadCallback;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.support.DownloadManager2;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.support.DownloadNotification;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.js.share.ShareWordListRequest;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.js.share.ShareWordListResponse;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.WebViewActionListener;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.pay.ILibPayContract;
import com.sysaren.linkme.lib.pay.PayCallBack;
import com.sysaren.linkme.lib.pay.PayOrderListener;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Keep
public class JsInterfaceImpl implements DownloadCallback, JsHandler {

    /**
     * The tag is the simple name of the JsHandler interface, not of this class.
     */
    private static final String TAG = JsHandler.class.getSimpleName();

    /**
     * These pay type keys are sent to getPayOrderData, and uniPayJsSDK compares them in its
     * callback to pick the payment route.
     */
    public static final String WIFI_PAY_WECHAT = "wifi_pay_wechat";//微信支付
    public static final String WIFI_PAY_ALIPAY = "wifi_pay_alipay";//支付宝支付

    //当前h5
    private final AppWebView commonWebView;

    //h5监听器
    private final WebViewActionListener webViewListener;

    /**
     * Created lazily by whichever download callback runs first, then reused for every later
     * download event of this instance. Its id is the hashCode of the url or package name that the
     * first callback received.
     */
    private DownloadNotification notification;

    private long updateTime = -1;

    //混合界面
    private Activity activity;

    private Fragment fragment;

    //交互方法
    private JsBridgeApi infoManager;

    /**
     * The listener and activity are read once from the web view. JsBridgeApi is built with the
     * same activity and view, so delegated calls answer into the same page. Most methods
     * dereference these fields without checks, so the web view must supply both.
     */
    public JsInterfaceImpl(final AppWebView commonWebView) {
        this.commonWebView = commonWebView;
        this.webViewListener = commonWebView.getViewListener();
        this.activity = commonWebView.getActivity();
        this.infoManager = new JsBridgeApi(activity, commonWebView);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * On first use the notification id is url.hashCode(). The start event is posted to the page
     * keyed by url, not by package name.
     */
    @Override
    public void notityStart(final String packageName, final String url) {
        Lg.i("call notityStart()");
        if (notification == null) {
            notification = new DownloadNotification(activity.getApplicationContext(),
                    url.hashCode());
        }

        notification.onStart(packageName);
        postNotifyStatusChange(DownloadStatusNotifier.DownloadStatus.download_start, url);
    }

    /**
     * The progress event is keyed by package name, unlike start and finish, which are keyed by
     * url.
     */
    @Override
    public void notifyProgess(final String packageName, final float percent) {
        Lg.i("call notifyProgess()");
        if (notification == null) {
            notification = new DownloadNotification(activity.getApplicationContext(),
                    packageName.hashCode());
        }

        // percent is a fraction, and the cast truncates: 0.456f becomes 45.6 and then 45, never
        // rounded up.
        notification.onProgress((int) (percent * 100));
        postNotifyStatusChange(DownloadStatusNotifier.DownloadStatus.download_process_change,
                packageName, (int) (percent * 100));
    }

    /**
     * After the notification and the page are updated, the finished download is recorded on the
     * server only when user data is available.
     */
    @Override
    public void notifyFinished(final String packageName, final String url, final String path,
                               final long totalBytes) {
        Lg.i("call notifyFinished()");
        if (notification == null) {
            notification = new DownloadNotification(activity.getApplicationContext(),
                    url.hashCode());
        }

        notification.onFinished(path);
        postNotifyStatusChange(DownloadStatusNotifier.DownloadStatus.download_success,
                url);
        UserData userHolder = ILibBisAuthContract.Factory.getSingleInstance().getUserData();
        // With no user data the server record is skipped and only a log line is written.
        if (userHolder == null) {
            Lg.i("jsessionid is null");
        } else {
            // The record uses the package name, the device id from TCAgent for this activity, and
            // the current session id.
            DownloadStatusNotifier.getInstance().startAppDownload(packageName,
                    TCAgent.getDeviceId(activity), userHolder.jsessionid);
        }
    }

    /**
     * Marks the notification as failed and reports download_failed keyed by package name. The
     * error code and message are only received here.
     */
    @Override
    public void notifyError(final String packageName, final int errorCode, final String errorMessage) {
        Lg.i("call notifyError()");
        if (notification == null) {
            notification = new DownloadNotification(activity.getApplicationContext(),
                    packageName.hashCode());
        }
        notification.onError();
        postNotifyStatusChange(DownloadStatusNotifier.DownloadStatus.download_failed,
                packageName);
    }

    /**
     * A stop leaves the notification untouched but is reported to the page as download_failed, the
     * same status as an error.
     */
    @Override
    public void notifyStop(final String packageName) {
        Lg.i("call notifyStop()");
        postNotifyStatusChange(DownloadStatusNotifier.DownloadStatus.download_failed,
                packageName);
    }

    public void nofifyPause() {
        Lg.i("call nofifyPause()");
    }

    /**
     * message is the order data. The page's JS prompt URL is passed to the pay manager. The
     * callback answers the page under the name "opWxPay" with the same callId.
     */
    public void opWxPay(String message, final String callId) {
        Lg.d("wx 支付 h5调用native callId --> " + message);
        ILibPayContract.Factory
                .getSingleInstance(activity.getApplicationContext())
                .newIWXPayMgr()
                .pay(activity.getApplicationContext(), commonWebView.getJsPromptUrl(), message, callId, new PayCallBack() {
                    @Override
                    public void payCallBack(boolean res) {
                        // A true result maps to "success" and false maps to "error"; the page sees
                        // only these two values.
                        String status = res ? "success" : "error";
                        JsParams params = new JsParams();
                        params.addParam("result", status);
                        Lg.d("wx payCallBack result=" + status);
                        if (null != commonWebView) {
                            commonWebView.loadUrl(WebViewHelper.buildCallbackUrl("opWxPay", params, callId));
                        }
                    }
                });
    }

    /**
     * Unlike the other pay route, this one passes the activity itself to pay(). The value pay()
     * returns is handed to the listener's subscribe.
     */
    public void opAliPay(String message, final String callId) {
        Lg.d("alipay 支付 h5调用native callId --> " + message);
        webViewListener.subscribe(ILibPayContract.Factory
                .getSingleInstance(activity.getApplicationContext())
                .newIALiPayMgr()
                .pay(activity, message, callId, new PayCallBack() {
                    @Override
                    public void payCallBack(boolean res) {
                        String status = res ? "success" : "error";
                        JsParams params = new JsParams();
                        params.addParam("result", status);
                        Lg.d("ali payCallBack result=" + status);
                        if (null != commonWebView) {
                            commonWebView.loadUrl(WebViewHelper.buildCallbackUrl("opAliPay", params, callId));
                        }
                    }
                }));
    }

    /**
     * 调起分享
     */
    public void opAppShare(String message, String callId) {
        // Also the final step of opSDKShare, which builds the share JSON itself before calling
        // this.
        webViewListener.opAppShare(message, callId);
    }

    /**
     * js sdk wx 支付
     */
    public void wxPayJsSDK(String message, String callbackId) {
        // Same flow as aliPayJsSDK but keyed with WIFI_PAY_WECHAT.
        uniPayJsSDK(WIFI_PAY_WECHAT, message, callbackId);
    }

    /**
     * js sdk aliplay 支付
     */
    public void aliPayJsSDK(String message, String callbackId) {
        uniPayJsSDK(WIFI_PAY_ALIPAY, message, callbackId);
    }

    /**
     * js sdk 统一支付
     */
    private void uniPayJsSDK(final String type, String message, final String callbackId) {
        Lg.d(String.format("调用支付，类型：%s，参数：%s", type, message));
        String tranNo = "";
        // Malformed JSON leaves tranNo as "", so the empty check below ends the call.
        try {//参数校验
            JSONObject object = new JSONObject(message);
            tranNo = object.optString("tranNo", "");
        } catch (JSONException e) {
            Lg.e("Exception", e);
        }

        if (TextUtils.isEmpty(tranNo)) {
            Lg.d("tranNo为空");
            return;
        }

        UserData userHolder = ILibBisAuthContract.Factory.getSingleInstance().getUserData();
        if (userHolder == null || TextUtils.isEmpty(userHolder.jsessionid)) {
            Lg.d("没有登录态");
            return;
        }

        //登录态有效
        if (!(activity instanceof BasicActivity)) {
            Lg.d("类型不一致");
            return;
        }

        ILibPayContract.Factory
                .getSingleInstance(activity.getApplicationContext())
                .getPayOrderData(userHolder.jsessionid, tranNo, type, new PayOrderListener() {
                    @Override
                    public void payOrderCallBack(String orderData) {
                        // The type captured when the call began picks the route. A type matching
                        // neither constant drops the order data silently.
                        if (WIFI_PAY_WECHAT.equals(type)) {
                            opWxPay(orderData, callbackId);
                        } else if (WIFI_PAY_ALIPAY.equals(type)) {
                            opAliPay(orderData, callbackId);
                        }
                    }
                });
    }

    /**
     * 获取设备相关信息
     */
    public void getDevicesInfo(final String message, final String callId) {
        // JsBridgeApi does the work and answers the page using callId.
        Lg.i("call getDevicesInfo()" + message);
        infoManager.getDevicesInfo(message, callId);
    }

    /**
     * 获取渠道信息
     */
    public void getChannelAndroid(final String message, final String callId) {
        Lg.i("call getChannelAndroid()" + message);
        infoManager.getChannelAndroid(message, callId);
    }

    /**
     * 跳转注册页
     */
    public void gotoRegister(final String message, final String callId) {
        webViewListener.goToRegister(message, callId);
    }

    public void getPosition(String msg, String callId) {
        infoManager.getPosition(msg, callId);
    }

    public void getSupportAppCounts(String msg, String callId) {
        infoManager.getSupportAppCounts(msg, callId);
    }

    public void onActResult(String msg, String callId) {
        Lg.i("FDN active: " + msg + " msg: " + callId);
    }

    /**
     * The javascript call is built by hand. With a callId, it is appended as a third argument
     * escaped by JSONObject.quote, for example …,"abc"). Without one, only the name and the JSON
     * string are passed.
     */
    public void getNetType(String msg, String callId) {
        Lg.i("call getNetType()" + msg);
        try {
            if (!TextUtils.isEmpty(callId)) {
                loadUrl("javascript:_onNativeResponse(\"getNetType\",'{\"type\":\"" + DeviceUtil.getNetworkerStatus(activity) + "\"}'," + JSONObject.quote(callId) + ")");
            } else {
                loadUrl("javascript:_onNativeResponse(\"getNetType\",'{\"type\":\"" + DeviceUtil.getNetworkerStatus(activity) + "\"}')");
            }
        } catch (NullPointerException npe) {
            Lg.e("NullPointerException", npe);
        }
    }

    /**
     * Posts a bus event with code 75 and no payload. msg and callId are not read and nothing is
     * sent back.
     */
    public void walletBalanceChanged(String msg, String callId) {
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(75, null));
    }

    public void getFloatBallState(String msg, String callId) {
        infoManager.getFloatBallState(msg, callId);
    }

    public void opTracking(String msg, String callId) {
        // Only msg is forwarded; the call never answers the page.
        infoManager.recordH5Action(msg);
    }

    /**
     * Runs only for whitelisted page URLs and a JSON msg holding a shareId. It fetches the share
     * word list off the main thread and shares the first entry whose groupId equals shareId. If no
     * entry matches, loading is hidden and nothing else happens.
     */
    public void opSDKShare(String msg, String callId) {
        if (!UrlWhiteList.isInWhiteList(commonWebView.getJsPromptUrl())) {
            Lg.i("opSDKShare not in whitelist");
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        String shareId;

        try {
            JSONObject object = new JSONObject(msg);
            // optString with no default yields "" for a missing key, and the empty check below
            // catches it.
            shareId = object.optString("shareId");
        } catch (JSONException e) {
            Lg.e("Exception", e);
            return;
        }

        if (TextUtils.isEmpty(shareId)) {
            Lg.i("shareId is empty");
            return;
        }

        // Loading is shown before the request starts. Both onError and onNext hide it again, but
        // onCompleted does not.
        webViewListener.loading("");
        // Wraps the callback-style request in an Observable. A response arriving after
        // unsubscription is dropped because of the isUnsubscribed check.
        Observable<ShareWordListResponse> observable = Observable.create(new Observable.OnSubscribe<ShareWordListResponse>() {
            @Override
            public void call(final Subscriber<? super ShareWordListResponse> subscriber) {
                ShareWordListRequest request = new ShareWordListRequest(new IRequestCallBack<ShareWordListResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, ShareWordListResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                // A failed status becomes onError with the status's throwable,
                                // which shows the network toast.
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                request.groupId = shareId;
                request.exec();
            }
        });

        // subscribeOn(io) makes request.exec() start on an IO thread. observeOn(mainThread) keeps
        // the loading, toast and share calls on the UI thread.
        Subscription subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShareWordListResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        webViewListener.hideLoading("");
                        webViewListener.showToast("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(ShareWordListResponse response) {
                        webViewListener.hideLoading("");
                        // A null or empty list is treated like a network failure and shows the
                        // same toast.
                        if (response == null || response.data == null || response.data.list == null || response.data.list.size() <= 0) {
                            webViewListener.showToast("网络异常，请检查后重试");
                        } else {
                            for (int i = 0; i < response.data.list.size(); i++) {
                                ShareWordListResponse.DataBean.ListBean bean = response.data.list.get(i);
                                if (bean != null && shareId.equals(bean.groupId)) {
                                    // Each server value is escaped with JSONObject.quote. ruleCode
                                    // and the appShareTo target map are fixed literals.
                                    String message = "{\"url\":" + JSONObject.quote(bean.linkUrl) + ",\"img\":"
                                            + JSONObject.quote(bean.shareIcon) + ",\"desc\":" + JSONObject.quote(bean.groupDesc)
                                            + ",\"title\":" + JSONObject.quote(bean.shareTitle)
                                            + ",\"ruleCode\":\"112\",\"appShareTo\":"
                                            + "{\"weChat\":\"1\",\"weChatFriend\":\"1\",\"qq\":\"1\",\"qqZone\":\"1\",\"tianXiaTong\":\"0\",\"tianXiaTongFriend\":\"0\",\"sina\":\"1\",\"message\":\"0\"}}";
                                    Lg.d("opSDKShare param:\t" + message);
                                    if (null != commonWebView) {
                                        opAppShare(message, callId);
                                    }
                                    // Only the first matching entry is shared.
                                    break;
                                }
                            }
                        }
                    }
                });
        // The listener receives the subscription.
        webViewListener.subscribe(subscription);
    }

    /**
     * 全面屏模式
     */
    public void opFullScreen(String msg, String callId) {
        Lg.i("call opFullScreen()" + msg);
        webViewListener.fullScreen(msg, callId);
    }

    /**
     * 跳转新的webview容器
     */
    public void opOpenNewWebView(String msg, String callId) {
        // msg is parsed by Gson into WebPageItem, and only its url is used. Empty input or a parse
        // failure ends the call silently.
        Lg.i("call openNewWebPage()" + msg);
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Gson gson = new Gson();
        WebPageItem pageItem = null;
        try {
            pageItem = gson.fromJson(msg, WebPageItem.class);
        } catch (Exception e) {
            Lg.e("Exception", e);
        }

        if (pageItem == null) {
            return;
        }

        String url = pageItem.url;
        // Customer-service URLs get the open id appended with "&". For example, K?a=1 becomes
        // K?a=1&uid=<openId>, where K is the prefix from WebUrls.getKefuUrl().
        if (!TextUtils.isEmpty(url) && url.startsWith(WebUrls.getKefuUrl())) {
            url = url + "&uid=" + ILibBisAuthContract.Factory
                    .getSingleInstance()
                    .getOpenId();
        }

        // The new page opens in ActionItemActivity with an empty title. callId is not answered.
        Intent intent = new Intent(activity, ActionItemActivity.class);
        intent.putExtra("param_title", "");
        intent.putExtra("param_url", url);
        activity.startActivity(intent);
    }

    /**
     * 复制
     */
    public void opCopyText(String msg, String callId) {
        // Bad JSON or a missing "text" key leaves the text as "", and the copy goes ahead with
        // that.
        String text = "";
        try {//参数校验
            JSONObject object = new JSONObject(msg);
            text = object.optString("text", "");
        } catch (JSONException e) {
            Lg.e("Exception", e);
        }

        boolean result = WebViewHelper.copyToClipboard(activity, text);

        JsParams params = new JsParams();
        // The copy result is reported as "1" or "0" under the name "opCopyText".
        params.addParam("result", result ? "1" : "0");
        if (null != commonWebView) {
            commonWebView.loadUrl(WebViewHelper.buildCallbackUrl("opCopyText", params, callId));
        }
    }

    /**
     * 打开微信
     */
    public void opOpenWechat(String msg, String callId) {
        // Launches the app with the hard-coded package name. msg and callId are not read and no
        // reply is sent.
        WebViewHelper.launchApp(activity, "com.tencent.mm");
    }

    /**
     * 调起浏览器打开url
     */
    public void opOpenBrowser(String msg, String callId) {
        // msg is passed on unparsed; JsBridgeApi reads the URL from it.
        infoManager.openUrl(msg, callId);
    }

    /**
     * 获取连接信息
     */
    public void getConnectInfo(String msg, String callId) {
        Lg.i("call getConnectInfo()" + msg);
        infoManager.getConnectInfo(msg, callId);
    }

    /**
     * 获取VPN状态
     */
    public void getVPNState(String msg, String callId) {
        infoManager.getVPNState(msg, callId);
    }

    /**
     * 获取流量数据
     */
    public void getVPNData(String msg, String callId) {
        // This route goes to reportPhoneStateWithPermission, not to a method named for VPN data.
        infoManager.reportPhoneStateWithPermission(msg, callId);
    }

    /**
     * The url is read from the JSON, or left as "" when missing or malformed.
     */
    public void opNetworkAbort(String message, String callId) {

        String url = "";

        try {
            JSONObject object = new JSONObject(message);
            url = object.optString("url", "");
        } catch (JSONException e) {
            Lg.e("Exception", e);
        }

        // The fail URL is set before showFail, so the failure view gets it. The same url is then
        // recorded as an error-page action.
        webViewListener.setFailUrl(url);
        webViewListener.showFail();
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(DataRecordType.Actions.ACTIONS_ERROR_PAGE, url);
    }

    /**
     * Reads the manually chosen city code from the shared preferences named by the constants
     * below, or "" if unset. It answers under "getUserChoosePosition" without a null check on the
     * web view.
     */
    public void getUserChoosePosition(String message, String callId) {
        String cityCode = ILibStorageContract.Factory.getSingleInstance(activity)
                .getSharedPreference(activity, SRV_SHARED_PREFERENCES)
                .get(MANUAL_SELECT_CITY_CODE, "");
        JsParams params = new JsParams();
        params.addParam("cityCode", cityCode);
        commonWebView.loadUrl(WebViewHelper.buildCallbackUrl("getUserChoosePosition", params, callId));
    }

    /**
     * Bad JSON leaves the package name as "". The params from WebViewHelper.checkAppInstalled are
     * sent back unchanged.
     */
    public void getLocalInstalledAppInfo(String message, String callId) {
        String packageName = "";
        try {//参数校验
            JSONObject object = new JSONObject(message);
            packageName = object.optString("packageName", "");
        } catch (JSONException e) {
            Lg.e("Exception", e);
        }
        JsParams resultParam = WebViewHelper.checkAppInstalled(activity, packageName);

        if (null != commonWebView) {
            commonWebView.loadUrl(WebViewHelper.buildCallbackUrl("getLocalInstalledAppInfo", resultParam, callId));
        }
    }

    public void opCloseWebView(String msg, String callId) {
        // Closes the whole host activity; no reply is sent.
        activity.finish();
    }

    /**
     * "type" defaults to "0" and must parse as an int. For example, {"type":"2","realName":"x"}
     * gives setHeaderRightResource(2, "x"). A non-numeric type is logged and the header stays
     * unchanged.
     */
    public void setHeaderRefreshBtnResource(String msg) {
        Lg.i("call setHeaderRefreshBtnResource()" + msg);
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject object = new JSONObject(msg);
                String icon = object.optString("type", "0");
                String postValue = object.optString("realName");
                int type = Integer.parseInt(icon);
                webViewListener.setHeaderRightResource(type, postValue);
            } catch (JSONException e) {
                Lg.e("Exception", e);
            } catch (NumberFormatException e2) {
                Lg.e("Exception", e2);
            }
        }
    }

    public void getUserData(String msg, String callId) {
        Lg.i("call getUserData()" + msg);
        infoManager.getUserData(msg, callId);
    }

    public void getShumengID(String msg, String callId) {
        infoManager.getShumengId(msg, callId);
    }

    public void opOpenFloatBallState(String msg, String callId) {
        infoManager.setFloatBallSwitch(msg, callId);
    }

    public void opTrackingZhuge(String msg, String callId) {
        // This is the only delegate call here guarded against a null infoManager.
        if (infoManager != null) {
            infoManager.trackZhuGeEvent(msg);
        }
    }

    public void opBuyDurationResult(String msg, String callId) {
        Lg.i("购买时长成功");
        // Posts a bus event with code 27 and no payload; msg and callId are ignored.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(27, null));
    }

    public void getUserOpenVPNTimes(String msg, String callId) {
        infoManager.getUserOpenVPNTimes(msg, callId);
    }

    public void getUserOpenData(String msg, String callId) {

        // The page URL must pass UrlWhiteList, otherwise the call ends with only a log line.
        if (!UrlWhiteList.isInWhiteList(commonWebView.getJsPromptUrl())) {
            Lg.i("getUserOpenData not in whitelist");
            return;
        }
        infoManager.getUserOpenData(msg, callId);
    }

    public void opBackWebView(String msg, String callId) {
        webViewListener.webPageBack(msg, callId);
    }

    public void opChangeNavStyle(String msg, String callId) {
        webViewListener.opChangeNavStyle(msg, callId);
    }

    public void registerBackOperation(String msg, String callId) {
        Lg.i("call registerBackOperation()" + msg);
        // An empty msg is ignored, so no back handler is registered.
        if (!TextUtils.isEmpty(msg)) {
            webViewListener.registerBackOperation(msg, callId);
        }
    }

    //-------------------------------- 下载相关 -------------------------

    private void loadUrl(final String relativeUrl) {
        // Loads the string as-is. getNetType uses this for javascript: URLs.
        commonWebView.loadUrl(relativeUrl);
    }

    private void doDownload(final String packageName, final String url, final String md5,
                            final String packageId) {
        // Passes this object as the callback, so DownloadManager2 reports back through
        // notityStart, notifyProgess and the other notify methods. The package name fills two
        // arguments.
        DownloadManager2.getInstance().start(url, this, packageName, packageName, packageId);
    }

    /**
     * h5下载状态变化通知
     */
    private void postNotifyStatusChange(final DownloadStatusNotifier.DownloadStatus status, final String packageName,
                                        final int percent) {
        // The notifier update runs through the listener's postRunable rather than directly inside
        // the download callback.
        webViewListener.postRunable(new Runnable() {
            @Override
            public void run() {
                DownloadStatusNotifier.getInstance().notifyProgress(commonWebView, status, packageName, percent);
            }
        });
    }

    /**
     * h5下载状态变化通知
     */
    private void postNotifyStatusChange(final DownloadStatusNotifier.DownloadStatus status, final String packageName) {
        // Same deferral for events that carry no percent.
        webViewListener.postRunable(new Runnable() {
            @Override
            public void run() {
                DownloadStatusNotifier.getInstance().notifyStatus(commonWebView, status, packageName);
            }
        });
    }

    /**
     * The preferences file name and key that getUserChoosePosition reads the manual city code
     * from.
     */
    private static final String SRV_SHARED_PREFERENCES = "com.sysaren.linkme.app.service";
    private static final String MANUAL_SELECT_CITY_CODE = "manualCityCode";
}
