/*
 * Hosts an AppWebView page inside a layout with a nav header, a progress bar, a loading mask, a
 * general error view and a location error view, and answers the web view's callbacks for loading
 * state, titles, file choosers, full-screen video, share menus and popups. onCreateView subscribes
 * to the event bus, builds the web view and header, and registers a package-added receiver.
 * onResume then either reloads after a login or schedules a delayed cookie check, and
 * onStop/onStart let the page learn it was restarted. onDestroyView unsubscribes and destroys the
 * web view, and onDestroy unregisters the receiver. Several fields are shared across these paths:
 * isAppShare and resetSyncCookiesCount limit cookie-resync reloads, dialogDismissCount decides
 * when the location dialog gives way to the location error view, and the back-operation fields let
 * the page take over one back press.
 */
package com.sysaren.linkme.lib.biswebview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.FileProvider7;
import com.sysaren.linkme.immutable.utils.FileUtils;
import com.sysaren.linkme.immutable.utils.ImageUtil;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;
import com.sysaren.linkme.lib.biswebview.entity.FullScreenResult;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.WebViewHelper;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.DownloadStatusNotifier;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.InstallReceiver;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.js.JsParams;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.popup.PopupHelper;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.ErrorBaseLayout;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.LocationErrorLayout;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.ProgressWheel;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.WebViewActionListener;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.WebViewCallback;
import com.sysaren.linkme.lib.share.ILibShareContract;
import com.sysaren.linkme.lib.share.IShareApps;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.NavBar;
import com.sysaren.linkme.lib.widget.SpecialDialog;
import com.sysaren.linkme.lib.widget.ToastUtil;
import com.sysaren.linkme.lib.widget.activity.BackAvailable;
import com.sysaren.linkme.lib.widget.activity.BaseRxFragment;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;
import com.tencent.mars.comm.NetStatusUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import net.wequick.small.Small;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Abstract base for web pages; subclasses may override resetHeaderView and setBottomViewVisible,
 * which are empty here, and onClickErrorView or onBusEvent to change retry and event handling.
 */
public abstract class WebViewFragment extends BaseRxFragment implements View.OnClickListener, WebViewCallback,
        WebViewActionListener, BackAvailable {

    private RelativeLayout webViewContainer;
    private HeaderStyleHelper headerStyleHelper;
    private TextView titleView;
    private SpecialDialog locationDialog;
    private PopupWindow popupWindow;
    private InstallReceiver downloadReceiver;
    private Subscription busSubscription;
    /**
     * Incremented by the location dialog's dismiss listener on every dismissal, for any cause.
     * Once it exceeds 1, alertLocationSetting and onActivityCreated show the location error view
     * instead of the dialog. It goes back to 0 when the settings screen returns with location
     * enabled.
     */
    protected int dialogDismissCount = 0;
    /**
     * Holds the result of WebViewHelper.openLogin; onResume reads it once, clears it, syncs
     * cookies and reloads the page so the page picks up the new login.
     */
    private boolean isGotoLogin = false;
    /**
     * These three fields are written together by registerBackOperation and cleared together when
     * onBackPressed delivers the callback, so each registration handles one back press.
     */
    private boolean hasBackOperation = false;
    private String backOperationUrl = "";
    private String backOperationParam = "";
    /**
     * Caps cookie-resync reloads: isNeedSyncCookies returns false once this reaches 2, and each
     * appShare or channelAppShare call resets it to 0, allowing two fresh retries.
     */
    private int resetSyncCookiesCount = 0;
    /**
     * Set by the share entry points and not cleared in this class; until it is true,
     * isNeedSyncCookies always returns false, so no resync reload happens.
     */
    private boolean isAppShare = false;
    private String vpnType = "";
    /**
     * Lets setProgress set the title only once per load after progress passes 50; it is reset when
     * progress is 50 or less and in showSuccess.
     */
    private boolean isTitleLoaded = false;
    private boolean showWebViewTitle = true;
    /**
     * Counts alertLocationSetting calls made while location is already enabled; see that method
     * for the threshold.
     */
    private int locationCheckCount = 0;

    /**
     * Runs on the main looper, so the cookie check and install notification touch the web view on
     * the UI thread. Message 1 is posted with a 2000 ms delay by onResume and removed in
     * onDestroyView. Message 1000 carries a "packageName" string in its data bundle. postRunable
     * also uses this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Lg.d("onResume handler isNeedSyncCookies=" + (WebViewFragment.this.isNeedSyncCookies()));
                    // isNeedSyncCookies is logged and then evaluated a second time; it has no side
                    // effects, so both calls give the same answer unless state changes in between.
                    if (WebViewFragment.this.isNeedSyncCookies()) {
                        WebViewFragment.this.resetSyncCookies("onResume");
                    }
                    break;
                case 1000:
                    String pkg = msg.getData().getString("packageName");
                    // Tells the page, through DownloadStatusNotifier, that the named package
                    // finished installing.
                    DownloadStatusNotifier.getInstance().notifyStatus(
                            mWebView, DownloadStatusNotifier.DownloadStatus.install_success, pkg);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private BasicActivity activity;
    private ViewGroup progressMask;
    private ProgressWheel progressCircle;
    private ViewGroup contentContainer;
    private ErrorBaseLayout errorView;
    private LocationErrorLayout locationErrorView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout videoView;
    private View customView;
    protected NavBar headerView;

    protected ProgressBar progressView;
    protected AppWebView mWebView;

    /**
     * Set in onStop and read in onStart, so only a start that follows a stop sends the restart
     * notice to the page.
     */
    private boolean isRestartPending = false;

    /**
     * Nulls the field after unsubscribing, so a second call returns early at the null check.
     */
    private void unsubscribeBus() {
        if (busSubscription == null || busSubscription.isUnsubscribed()) {
            return;
        }
        busSubscription.unsubscribe();
        busSubscription = null;
    }

    /**
     * Also used to run "javascript:" URLs against the page; once releaseWebView has nulled
     * mWebView, every such call is silently dropped.
     */
    public void loadUrl(String url) {
        Lg.d("FD loadUrl");
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity is not a BasicActivity; the
        // stored activity is used for navigation, cookies and receivers throughout.
        this.activity = (BasicActivity) activity;
        super.onAttach(this.activity);
    }

    //处理总线事件
    protected void onBusEvent(BusEvent event) {
        // Events come from the bus subscription created in onCreateView. Ids 0 and 38 both call
        // refreshWebView (cookie sync plus reload), id 19 pushes a network status change to the
        // page, id 37 finishes the host activity if it is not already finishing, and any other id
        // is ignored.
        if (event == null) {
            return;
        }
        if (event.getId() == 0) {
            Lg.d("persist login success, syncCookie");
            refreshWebView();
        } else if (event.getId() == 19) {
            wifidisconnected();
        } else if (event.getId() == 38) {
            Lg.d("orders_successful_pay success");
            refreshWebView();
        } else if (event.getId() == 37) {
            Lg.d("xy defult finish activity");
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    // 点击app分享
    public void appShare(String desc) {
        appShare(desc, "");
    }

    public void appShare(String desc, String param) {
        // Setting isAppShare lets later isNeedSyncCookies checks run, and resetting the counter
        // allows two new resync reloads after this share.
        this.isAppShare = true;
        resetSyncCookiesCount = 0;
        // The web view is registered with the share response before the share panel opens, so a
        // share result can be routed back to this page with param.
        ILibShareContract.Factory.getSingleInstance().getShareResponse().registerWebView(mWebView, param);

        BasicActivity context = (BasicActivity) getActivity();
        // The share panel is anchored to the header's right view, so headerView must already have
        // been created in onCreateView.
        IShareApps shareApps = ILibShareContract.Factory.getSingleInstance().newShareApps(context, headerView.getRightView(), desc, param);
        shareApps.display();
    }

    public void channelAppShare(String desc, String param) {
        // A null desc does nothing at all: no flags change and no panel opens. Unlike appShare,
        // the panel is created before the web view is registered, and registration carries the
        // extra "channelAppShare" tag.
        if (desc != null) {

            this.isAppShare = true;
            resetSyncCookiesCount = 0;

            BasicActivity context = (BasicActivity) getActivity();
            IShareApps shareApps = ILibShareContract.Factory.getSingleInstance().newShareApps(context, headerView.getRightView(), desc, param);
            ILibShareContract.Factory.getSingleInstance().getShareResponse().registerWebView(mWebView, param, "channelAppShare");
            shareApps.display();

        }
    }

    @Override
    public void displayShareComp(String title, String url) {
        // Both title and url must be non-empty for the panel to open; otherwise only a short toast
        // is shown. This path sets isAppShare but leaves resetSyncCookiesCount unchanged.
        if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(url)) {
            IShareApps shareApps = ILibShareContract.Factory.getSingleInstance()
                    .newShareApps((BasicActivity) getActivity(), headerView.getRightView());
            shareApps.setShareMsg(title, url);
            shareApps.display();
            this.isAppShare = true;
        } else {
            ToastUtil.toast(getActivity(), "", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onTxtUrlClick(String url) {
        WebViewUtil.openPage(activity, "", url);
    }


    //联系客服
    @Override
    public void onCustomerClick() {
        // The uid is appended with "&", so the result is only a well-formed query if the
        // customer-service URL already contains one; onSuggestClick opens the same URL.
        String url = WebUrls.getKefuUrlWithTitle() + "&uid=" + WebViewUtil.getOpenId2();
        WebViewUtil.openPage(activity, "", url);
    }

    @Override
    public void onSuggestClick() {
        String url = WebUrls.getKefuUrlWithTitle() + "&uid=" + WebViewUtil.getOpenId2();
        WebViewUtil.openPage(activity, "", url);
    }

    @Override
    public void onPopClick(View view) {
        showPopup(view);
    }


    @Override
    public void onNewsShareClick() {
        if (mWebView != null) {
            // Shares the page currently loaded, using the web view's live title and URL, and
            // records a tracking action.
            displayShareComp(mWebView.getTitle(), mWebView.getUrl());
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                    .recordAction(DataRecordType.Actions.WIFI_SHARE, DataRecordType.LABEL_OK);
        }
    }

    @Override
    public void onShareClick() {
        if (mWebView != null) {
            displayShareComp(mWebView.getTitle(), mWebView.getUrl());
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                    .recordAction(DataRecordType.Actions.WIFI_SHARE, DataRecordType.LABEL_OK);
        }
    }

    private void showPopup(View anchorView) {
        // The popup is kept in popupWindow so onClick can dismiss it; no click ids are passed, and
        // initFlowShareButton then decides whether the flow-share entry is shown.
        popupWindow = PopupHelper.show(getActivity(), R.layout.ll_popup_window_baseweb, new int[]{}, anchorView, this);
        initFlowShareButton(popupWindow.getContentView());
    }


    @Override
    public void onFreeClick() {
        // Opens ActionItemActivity with an empty title, the service URL, and the title bar
        // enabled.
        ILibBisNavContract.Factory.getSingleInstance().newPageJumper()
                .putExtra("param_title", "")
                .putExtra("param_url", WebUrls.getMyServiceUrl())
                .putExtra("param_showtittle", true)
                .jumpTo(this.activity, ActionItemActivity.class);
    }


    @Override
    public void showLoading() {
        Lg.d("showLoading");
        // Keeps the web view and its container visible under the progress bar while hiding both
        // error views, so a reload from an error screen shows the page again.
        UiUtil.setVisibility(progressView, View.VISIBLE);
        UiUtil.setVisibility(mWebView, View.VISIBLE);
        UiUtil.setVisibility(contentContainer, View.VISIBLE);
        UiUtil.setVisibility(errorView, View.GONE);
        UiUtil.setVisibility(locationErrorView, View.GONE);
    }

    @Override
    public void showSuccess() {
        Lg.d("showSuccess");
        // The bar is reset to 0 before it is hidden, so the next load starts from an empty bar.
        progressView.setProgress(0);
        UiUtil.setVisibility(progressView, View.GONE);
        UiUtil.setVisibility(mWebView, View.VISIBLE);
        UiUtil.setVisibility(contentContainer, View.VISIBLE);
        UiUtil.setVisibility(errorView, View.GONE);
        UiUtil.setVisibility(locationErrorView, View.GONE);
        // Clearing this lets the next progress update above 50 set the title again.
        isTitleLoaded = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // 4G is checked first: on 4G the page is told the network is "WWAN"; on Wi-Fi a script
            // starts the page's first video element; on any other network no script runs.
            if (NetStatusUtil.is4G(activity)) {
                String script = "javascript:setNetworkStatus(\"WWAN\")";
                loadUrl(script);
            } else if (NetStatusUtil.isWifi(activity)) {
                String script = "javascript:document.querySelector(\"video\").play()";
                loadUrl(script);
            }
        }
    }

    //无网络
    public void wifidisconnected() {
        // Reports "WWAN" through the page's onNetworkStatusChanged function; called for bus event
        // 19.
        String script = "javascript:onNetworkStatusChanged(\"WWAN\")";
        loadUrl(script);
    }

    @Override
    public void showFail() {
        Lg.d("showFailed");
        // Sends a clean status through DownloadStatusNotifier before the web view is hidden, then
        // shows only the general error view.
        cleanWebView();

        UiUtil.setVisibility(progressView, View.GONE);
        UiUtil.setVisibility(mWebView, View.GONE);
        UiUtil.setVisibility(contentContainer, View.GONE);
        UiUtil.setVisibility(errorView, View.VISIBLE);
        UiUtil.setVisibility(locationErrorView, View.GONE);
    }

    @Override
    public void webPageBack(String msg, String callId) {
        // A page-initiated back uses the header back path, so no registered back operation and no
        // visibility check apply.
        onLeftBackClick();
    }

    @Override
    public boolean onBackPressed() {
        if (headerView != null && !headerView.isLeftBackShow()) {
            return false;
        } else if (mWebView != null) {
            String currUrl = mWebView.getUrl();
            Lg.d("onBackPressed " + mWebView.canGoBack() + "," + currUrl);

            if (hasBackOperation) {//当前页面注册了返回处理时交由js处理
                Uri uri = Uri.parse(currUrl);
                if (uri != null && backOperationUrl.equals(uri.getPath())) {
                    JsParams jsParams = new JsParams();
                    jsParams.addParam("url", backOperationUrl);
                    String callbackUrl = WebViewHelper.buildCallbackUrl("registerBackOperation",
                            jsParams, backOperationParam);
                    loadUrl(callbackUrl);
                    // The registration is cleared after one delivery, so the next back press uses
                    // normal history navigation unless the page registers again.
                    hasBackOperation = false;
                    backOperationUrl = "";
                    backOperationParam = "";
                    return true;
                }
            }

            // The visibility check keeps back from moving through history hidden behind the error
            // views, which set the web view to GONE.
            if (mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
                // Cookies are synced before going back only while a share-triggered resync is
                // still pending, so the previous page loads with the session cookie.
                if (isNeedSyncCookies()) {
                    WebViewHelper.syncCookies(activity);
                }
                mWebView.goBack();
                if (showWebViewTitle) {
                    setTitle(mWebView.getTitle());
                }

                // After navigation the close button is shown only if history remains and the back
                // view is visible.
                updateBtnLeftClose();
                return true;
            }

        }
        return false;
    }


    private void cleanWebView() {
        // Tells DownloadStatusNotifier to clean up for this web view; called before either error
        // view replaces the page.
        DownloadStatusNotifier.getInstance().notifyStatus(
                mWebView, DownloadStatusNotifier.DownloadStatus.clean, "");
    }

    @Override
    public void loading(String param) {
        // Uses the full mask with a spinning wheel, which is separate from the thin progress bar
        // driven by setProgress.
        UiUtil.setVisibility(progressMask, View.VISIBLE);

        if (progressCircle != null) {
            progressCircle.startSpinning();
        }
    }

    @Override
    public void hideLoading(String param) {

        UiUtil.setVisibility(progressMask, View.GONE);

        if (progressCircle != null) {
            progressCircle.stopSpinning();
        }
    }

    @Override
    public void setFailUrl(String url) {
        if (mWebView != null) {
            // Stores the URL on the web view's errorUrl field; this is skipped once the web view
            // is released.
            mWebView.errorUrl = url;
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void goToRegister(String param, String functionName) {
        // openLogin's return value decides whether onResume will sync cookies and reload when the
        // user comes back.
        isGotoLogin = WebViewHelper.openLogin(activity, param, functionName);
    }

    public boolean isShowTitle() {
        return showWebViewTitle;
    }

    public void setShowWebViewTitle(boolean show) {
        this.showWebViewTitle = show;
    }

    /**
     * 根据类型设置右上角按钮
     */
    protected void updateBtnRightView(String type) {
        Lg.i("updateBtnRightView type: " + type);
        // Maps the page-supplied type to a header right action: "discover" to -2, "action_fdn" to
        // -3, "action_pop" to -4, "action_pop_fund" to -5. Any other value, including null,
        // selects -1.
        if ("discover".equals(type)) {
            headerStyleHelper.setRightAction(-2);
        } else if ("action_fdn".equals(type)) {
            headerStyleHelper.setRightAction(-3);
        } else if ("action_pop".equals(type)) {
            headerStyleHelper.setRightAction(-4);
        } else if ("action_pop_fund".equals(type)) {
            headerStyleHelper.setRightAction(-5);
        } else {
            headerStyleHelper.setRightAction(-1);
        }
    }

    public void setHeaderRefreshBtnResource(int imgResId) {
        // Delegates with a null description.
        setHeaderRightResource(imgResId);
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Landscape orientation is requested and the web view is hidden before the duplicate
        // check. A second request while a custom view is already showing is refused by calling its
        // callback's onCustomViewHidden.
        if (activity == null) {
            Lg.d("onShowCustomView activity is null");
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mWebView.setVisibility(View.GONE);
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView.addView(view);
        customView = view;
        videoView.setVisibility(View.VISIBLE);
        // The callback is kept so hideCustomView can tell the web view the custom view has closed.
        customViewCallback = callback;
        headerView.setVisibility(View.GONE);
        setBottomViewVisible(View.GONE);
        // On API 14 and later the status and navigation bars are hidden as well, giving
        // full-screen video.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void hideCustomView() {
        // Without a shown custom view there is no stored callback, so returning here keeps
        // customViewCallback from being called while empty.
        if (customView == null) {
            return;
        }
        if (activity == null) {
            Lg.d("onHideCustomView activity is null");
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        customView.setVisibility(View.GONE);
        if (videoView != null) {
            videoView.removeView(customView);
            customView = null;
            videoView.setVisibility(View.GONE);
        }
        customViewCallback.onCustomViewHidden();

        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        headerView.setVisibility(View.VISIBLE);
        setBottomViewVisible(View.VISIBLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // View.VISIBLE is 0, so this clears the full-screen and hide-navigation flags set in
            // showCustomView.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
        }
    }


    public void setVpnType(String type) {
        this.vpnType = type;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the dialog has already been dismissed more than once when the activity is created,
        // the location error view is shown directly.
        if (dialogDismissCount > 1) {
            showLocationFailed();
        }
    }

    private void onErrorRetry() {
        onClickErrorView();
    }

    private void onLocationRetry() {
        openLocationSettings();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, final Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        Lg.i("WebViewFragment onActivityResult,request Code:" + reqCode + ",resultCode:" + resultCode);
        switch (reqCode) {
            // Request code 0 is the location settings screen started by openLocationSettings; if
            // location is still off the error view appears, otherwise the dismissal count starts
            // over.
            case 0:
                Lg.i("Setting Location onActivityResult");
                if (null != locationDialog && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
                if (!AppUtil.checkLocationEnable(getActivity())) {
                    Lg.i("checkNetWorkLocation failed ");
                    showLocationFailed();
                } else {
                    Lg.i("checkNetWorkLocation success ");

                    dialogDismissCount = 0;
                }
                break;
            case 103: {
                if (null == mWebView)
                    break;

                // Answers with the camera file only on RESULT_OK with a non-empty capture path;
                // any other outcome sends null.
                Uri result = resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(mWebView.capturedImagePath) ? FileProvider7.getUriForFile(activity,
                        new File(mWebView.capturedImagePath)) : null;
                if (mWebView != null && mWebView.uploadCallback != null) {
                    mWebView.uploadCallback.onReceiveValue(result);
                    mWebView.uploadCallback = null;
                }
            }
            break;
            // Single-Uri chooser. The Uri comes from the returned intent or, if there is no
            // intent, from the camera file, which is also broadcast to the media scanner. It is
            // then replaced by a resized copy in a new temp file when that copy succeeds;
            // otherwise the original Uri is sent.
            case LibBisWebViewConstants.FILECHOOSER_RESULTCODE: {
                Uri result = null;
                if (null == mWebView)
                    break;

                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }

                if (result == null &&
                        data == null &&
                        resultCode == Activity.RESULT_OK &&
                        mWebView.capturedImagePath != null) {
                    /**
                     * 返回的intent为空但拍照文件存在时，根据该路径生成uri，
                     * 并发送广播将文件插入相册数据库，即可继续上传
                     */
                    File cameraFile = new File(mWebView.capturedImagePath);
                    if (cameraFile.exists()) {
                        result = FileProvider7.getUriForFile(activity, cameraFile);
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }

                if (result != null) {
                    File imageFile = null;
                    try {
                        imageFile = createImageFile();
                    } catch (IOException e) {
                        Lg.w(e);
                    }
                    if (imageFile != null) {
                        Bitmap imageBitmap = null;
                        try {
                            // 本应用fileprovider生成的uri用拍照文件路径，其他content uri查询真实路径
                            String imagePath = !TextUtils.equals("content", result.getScheme()) ? result.getPath()
                                    : TextUtils.equals(FileProvider7.AUTHORITY, result.getAuthority()) ? mWebView.capturedImagePath
                                    : FileUtils.getFilePathFromContentUri(result, activity.getContentResolver());
                            imageBitmap = ImageUtil.revitionImageSize(imagePath);
                        } catch (IOException e) {
                            Lg.w(e);
                        }
                        if (imageBitmap != null) {
                            // The Uri is swapped to the resized copy only when saving succeeds, so
                            // a failed resize still uploads the original file.
                            boolean success = ImageUtil.saveBitmap2File(imageBitmap, imageFile.getPath());
                            if (success) {
                                result = FileProvider7.getUriForFile(activity, imageFile);
                            }
                        }
                    }
                }

                if (mWebView != null && mWebView.uploadCallback != null) {
                    mWebView.uploadCallback.onReceiveValue(result);
                    mWebView.uploadCallback = null;
                }
            }
            break;
            case 2004: {
                Lg.d("上传H5头像裁剪完成");
                if (null == mWebView)
                    break;

                // Crop result: on RESULT_OK the fixed file face_cache.png at the external storage
                // root is sent; otherwise null.
                Uri result = resultCode == Activity.RESULT_OK ? FileProvider7.getUriForFile(activity,
                        new File(Environment.getExternalStorageDirectory(), "face_cache.png")) : null;
                if (mWebView.uploadCallback != null) {
                    mWebView.uploadCallback.onReceiveValue(result);
                    mWebView.uploadCallback = null;
                }
            }
            break;
            case LibBisWebViewConstants.INPUT_FILE_REQUEST_CODE: {
                if (null == mWebView)
                    break;

                // Multi-Uri chooser using filePathCallback. With a data Uri the intent's data
                // string is used. Without one, the camera path is used, or, when it is empty, the
                // fixed DCIM/ImgFace/H5UploadFace.jpg, whose directory is created first.
                Uri[] results = null;
                String imagePath = "";
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    } else {
                        if (TextUtils.isEmpty(mWebView.capturedImagePath)) {
                            Lg.d("webview cameraFilePath is null");
                            String picPath = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM).getAbsolutePath()
                                    + File.separator + "ImgFace";
                            FileUtils.createIfNoExists(picPath);
                            File file = new File(picPath);
                            imagePath = file.getAbsolutePath() + File.separator + "H5UploadFace.jpg";
                        } else {
                            imagePath = mWebView.capturedImagePath;
                        }
                        if (!TextUtils.isEmpty(imagePath)) {
                            File mFile = new File(imagePath);
                            results = new Uri[]{FileProvider7.getUriForFile(activity, mFile)};
                        }
                    }
                }

                if (null != results && results.length > 0) {
                    File imageFile = null;
                    try {
                        imageFile = createImageFile();
                    } catch (IOException e) {
                        Lg.w(e);
                    }
                    if (imageFile != null) {
                        Uri uri = results[0];
                        if (uri != null) {
                            // 本应用fileprovider生成的uri沿用已知的文件路径，其他content uri查询真实路径
                            if (TextUtils.equals("content", uri.getScheme())) {
                                if (!TextUtils.equals(FileProvider7.AUTHORITY, uri.getAuthority())) {
                                    imagePath = FileUtils.getFilePathFromContentUri(uri,
                                            activity.getContentResolver());
                                }
                            } else {
                                imagePath = uri.getPath();
                            }
                            Bitmap imageBitmap = null;
                            if (!TextUtils.isEmpty(imagePath)) {
                                try {
                                    imageBitmap = ImageUtil.revitionImageSize(imagePath);
                                } catch (IOException e) {
                                    Lg.w(e);
                                }
                            }

                            if (imageBitmap != null) {
                                boolean success = ImageUtil.saveBitmap2File(imageBitmap, imageFile.getPath());
                                if (success) {
                                    // Only the first element is replaced, by the resized copy, and
                                    // only when saving succeeds.
                                    results[0] = FileProvider7.getUriForFile(activity, imageFile);
                                }
                            }
                        }
                    }
                }
                if (mWebView != null && mWebView.filePathCallback != null) {
                    mWebView.filePathCallback.onReceiveValue(results);
                    mWebView.filePathCallback = null;
                }
            }
            break;
            case 14:
                // Returns at once, without a break, when the CMS switch is off. On API 23 and
                // later, the floating window opens only when both permission checks pass, and the
                // outcome is saved as "open" or "close". Below API 23 nothing happens.
                if (!ILibBisCmsContract.Factory.getSingleInstance().isOpen(ConfigConstant.Column.PAF_TAB_SWITCH, false)) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasFloatPermission = Settings.canDrawOverlays(getActivity());
                    if (hasFloatPermission) {
                        boolean isOpen = AppUtils.checkFloatingWindowPermission(getActivity());
                        if (isOpen)
                            ILibFlowContract.Factory.getInstance().openFloatingWindow(getActivity());
                    } else
                        ToastUtil.toastWithIconFail(getActivity(), "权限授予失败，无法开启悬浮窗");

                    ILibStorageContract.Factory.getSingleInstance(getActivity()).getSharedPreference(getActivity(), "flow_name_sharepre")
                            .put("key_fw_switch", hasFloatPermission ? "open" : "close");
                }
                break;
        }
    }

    protected void onClickErrorView() {
        // Re-applies the user agent and reloads without a cookie sync and without a null check,
        // unlike refreshWebView.
        showLoading();
        WebViewHelper.appendUserAgent(activity, mWebView);
        mWebView.reload();
    }

    /**
     * 在DCIM/ImgFace目录下创建一个临时图片文件
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File sDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + "ImgFace");

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                sDir      /* directory */
        );
        return image;
    }

    @Override
    public void setHeaderRightResource(int resId, String desc) {
        headerStyleHelper.setRightResourceWithDesc(resId, desc);
    }

    @Override
    public void setHeaderRightResource(int resId) {
        // Delegates with a null description to the two-argument form.
        setHeaderRightResource(resId, null);
    }

    @Override
    public void setProgress(int newProgress) {
        // Example: at 30 the flag clears; at 60 with an empty title the method returns and waits
        // for a later update; at 70 with a title the title is set once; at 90 nothing more
        // happens.
        Lg.d("onProgressChanged " + newProgress);
        progressView.setProgress(newProgress);
        if (newProgress <= 50) {
            isTitleLoaded = false;
        } else if (!isTitleLoaded) {
            if (mWebView == null || TextUtils.isEmpty(mWebView.getTitle())) {
                return;
            }
            isTitleLoaded = true;
            if (showWebViewTitle) {
                setTitle(mWebView.getTitle());
            }

        }
    }

    @Override
    public void setTitle(String title) {

        // Ignores the call while titles are disabled, before the header exists, or for an empty
        // title, so a blank title never overwrites the current one.
        if (!isShowTitle() || titleView == null || StringUtil.isEmpty(title)) {
            return;
        }

        if (Pattern.compile("").matcher(title).find()) {
            return;
        }

        titleView.setText(title.contains("") ? "页面加载失败" : title);
    }

    /*
     * 重新加载页面以同步带sessionid的cookie
     */
    private void resetSyncCookies(String from) {
        // The counter is raised before the refresh, so isNeedSyncCookies stops approving after the
        // second reload.
        Lg.d("webView cookies is null, need resetSyncCookies source: " + from);
        resetSyncCookiesCount++;
        refreshWebView();
    }

    @Override
    public void showToast(String msg) {
        // Skipped when the activity is missing or the fragment is detached, so late bridge calls
        // show no toast.
        if (activity != null && !isDetached()) {
            ToastUtil.toast(activity, msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void fullScreen(String type, String functionName) {
        // The argument is JSON parsed with Gson into FullScreenResult. An isNeedFullScreen of "1",
        // in any case, hides the header and sets the window full-screen flag. Any other value,
        // including a missing field, clears the flag and shows the header.
        if (type == null) {
            return;
        }
        FullScreenResult fullScreenResult = new Gson().fromJson(type, FullScreenResult.class);
        String isNeedFullScreen = fullScreenResult.isNeedFullScreen;
        if ("1".equalsIgnoreCase(isNeedFullScreen)) {
            UiUtil.setVisibility(headerView, View.GONE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            UiUtil.setVisibility(headerView, View.VISIBLE);
        }
    }

    @Override
    public void opChangeNavStyle(String type, String functionName) {
        // The style string is handled entirely by HeaderStyleHelper.
        headerStyleHelper.setNavStyle(type);
    }

    private boolean isNeedSyncCookies() {
        // Returns true only if all of the following hold: a share has happened, the fragment is
        // attached, the web view exists, fewer than 2 resyncs have run, CookieManager returns an
        // empty cookie, the activity is present, and the auth module holds a non-empty session id.
        Lg.d("isNeedSyncCookies: mIsAppShare=" + isAppShare + ", isDetached=" + isDetached() + ", mWebView not is null=" + (mWebView != null));
        if (!isAppShare || isDetached() || mWebView == null) {
            return false;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String webViewCookie = cookieManager.getCookie("");
        Lg.d("isNeedSyncCookies resetSyncCookiesCount=" + resetSyncCookiesCount + ", cookie is null=" + (TextUtils.isEmpty(webViewCookie)));
        if (resetSyncCookiesCount < 2 && TextUtils.isEmpty(webViewCookie)
                && getActivity() != null &&
                !TextUtils.isEmpty(ILibBisAuthContract.Factory.getSingleInstance().getJSessionId())) {
            return true;
        }
        return false;
    }

    @Override
    public void opAppShare(String desc, String functionName) {
        // The bridge's functionName is passed as the share param; a null desc makes this a no-op.
        channelAppShare(desc, functionName);
    }

    public void showDfpService(String action_fdn) {
        // The argument is not used; the header always switches to the "action_fdn" right action.
        updateBtnRightView("action_fdn");
    }

    @Override
    public  void  onPopFundClick(View anchorView){
        // Shows the fund popup and records a tracking action for the wallet right menu.
        showPopupFund(anchorView);

        ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                .recordAction(DataRecordType.Actions.WALLET_RIGHT_MENU, "");
    }

    private void showPopupFund(View anchorView) {
        // The listed button ids are passed to PopupHelper with this fragment as the listener, so
        // their clicks arrive in onClick.
        popupWindow = PopupHelper.show(getActivity(), R.layout.ll_popup_baseweb_fund, new int[]{R.id.btn_query_record,
                R.id.btn_change_password, R.id.btn_forgot_password, R.id.btn_my_bank_card, R.id.btn_pwd_manager,
                R.id.btn_help_fund, R.id.btn_user_info}, anchorView, this);
    }

    @Override
    public void onPopMAClick(View anchorView, String param) {
        showPopupMa(anchorView, param);
    }

    private void showPopupMa(View anchorView, String param) {
        popupWindow = PopupHelper.show(getActivity(), R.layout.ll_popup_baseweb_ma, new int[]{}, anchorView, this);
        TextView tvRealName = popupWindow.getContentView().findViewById(R.id.btn_real_name);
        // The param is kept as the real-name button's tag; the button is hidden unless param is
        // "undo", "fail" or one of the other literals compared here.
        tvRealName.setTag(param);

        if (!"undo".equals(param) && !"".equals(param) && !""
                .equals(param) && !"fail".equals(param)){
            UiUtil.setVisibility(tvRealName, View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Lg.i("onClick:"+id);
        // Every popup click requires a login: a logged-out user is sent to the login route, and
        // the popup closes without acting. popupWindow is whichever popup was shown last.
        if (!ILibBisAuthContract.Factory.getSingleInstance().isLogin()) {
            if (null != activity) {
                Small.openUri("login?pagesrc=H5", activity);
            }
            popupWindow.dismiss();
            return;
        }
        // Each menu id opens its own page or route, some record a tracking action, and the popup
        // is dismissed afterwards in every logged-in case.
        if (id == R.id.btn_query_record) {
            //查询交易
            ILibBisNavContract.Factory.getSingleInstance().newPageJumper()
                    .putExtra("param_url", WebUrls.getTransRecordUrl())
                    .jumpTo(activity, ActionItemActivity.class);
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                    .recordAction(DataRecordType.Actions.WALLET_QUERY_TRADE, "");
        } else if (id == R.id.btn_change_password) {
            //修改密码
            Small.openUri("wallet/checkPwd?use=setOld", activity);
        } else if (id == R.id.btn_forgot_password) {
            //忘记密码
            Small.openUri("wallet/forgetPwd", activity);
        } else if (id == R.id.btn_my_bank_card) {
            //我的银行卡
            Small.openUri("wallet/cardList", activity);
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                    .recordAction(DataRecordType.Actions.WALLET_BANK_MANAGER, "");
        } else if (id == R.id.btn_pwd_manager) {
            //密码管理
            Small.openUri("",
                    activity);
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                    .recordAction(DataRecordType.Actions.WALLET_PWD_MANAGER, "");
        } else if (id == R.id.btn_help_fund) {
            //帮助中心
            ILibBisNavContract.Factory.getSingleInstance().newPageJumper()
                    .putExtra("param_url", WebUrls.getHelpCenterUrl())
                    .putExtra("param_title", "")
                    .jumpTo(activity, ActionItemActivity.class);
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                    .recordAction(DataRecordType.Actions.WALLET_HELP_CENTER, "");
        } else if (id == R.id.btn_user_info) {
            //个人信息
            ILibBisNavContract.Factory.getSingleInstance().newPageJumper()
                    .putExtra("param_url", WebUrls.getUserInfoUrl())
                    .jumpTo(activity, ActionItemActivity.class);
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                    .recordAction(DataRecordType.Actions.WALLET_PERSONAL_INFO, "");
        }
        popupWindow.dismiss();
    }

    public void wxShare(String desc) {
        wxShare(desc, "");
    }

    public void wxShare(String desc, String extra) {
        //设置右上角透明
        UiUtil.setVisibility(headerView.getRightView(), View.INVISIBLE);
        ILibShareContract.Factory.getSingleInstance().newShareApps((BasicActivity) getActivity(),
                headerView.getRightView(), desc, extra);

    }

    private void setTextVisibility(
            boolean showContainer, TextView view, String text, boolean isShow) {
        // The view is shown only when both flags are true; an empty text keeps whatever text the
        // view already has.
        if (showContainer && isShow) {
            UiUtil.setVisibility(view, View.VISIBLE);
            if (!TextUtils.isEmpty(text)) {
                view.setText(text);
            }
        } else {
            UiUtil.setVisibility(view, View.GONE);
        }
    }

    private void showLocationFailed() {
        Lg.d("showLoactionFailed");
        // Same cleanup as showFail, but only the location error view is left visible.
        cleanWebView();

        UiUtil.setVisibility(progressView, View.GONE);
        UiUtil.setVisibility(mWebView, View.GONE);
        UiUtil.setVisibility(contentContainer, View.GONE);
        UiUtil.setVisibility(errorView, View.GONE);
        UiUtil.setVisibility(locationErrorView, View.VISIBLE);
    }

    public void alertLocationSetting() {
        // Location off: while fewer than 2 dismissals have happened, the dialog is created if
        // needed and shown; after that, the error view replaces it. Location on: calls are
        // counted, and on the sixth call while the app is in the foreground the count resets, the
        // page reloads and a permission toast appears.
        if (!AppUtil.checkLocationEnable(getActivity())) {
            if (dialogDismissCount < 2) {
                if (locationDialog == null) {
                    showLocationDialog();
                }
                locationDialog.show();
            } else {
                showLocationFailed();
            }
        } else {
            /* 定位已开启时累计检查次数，
            超过5次且应用在前台时刷新页面并提示用户检查定位权限
             */
            locationCheckCount++;
            if (locationCheckCount > 5 && WebViewHelper.isAppInForeground(getActivity())) {
                //计数置零
                locationCheckCount = 0;
                mWebView.reload();
                ToastUtil.toast(getActivity(), "请检查定位权限是否开启");
            }
        }
    }


    private void showLocationDialog() {
        Lg.d("#####location is null--->开启CommonDialog");
        // The dialog is created once and reused, so its listeners and the shared dismissal counter
        // persist across shows.
        locationDialog = new SpecialDialog(getActivity());
        locationDialog.setTitle("位置服务未开启");
        locationDialog.setMessage("为精确位置服务,请去「设置>位置服务」打开包含＂WLAN和移动网络定位＂的位置服务。");
        locationDialog.setPositiveButton("");
        locationDialog.setNegativeButton("");
        locationDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive opens settings. Negative, or which value 0, dismisses the dialog and
                // shows the error view once more than one dismissal has been counted.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    openLocationSettings();
                } else if (which == DialogInterface.BUTTON_NEGATIVE
                        || which == 0) {
                    locationDialog.dismiss();
                    if (dialogDismissCount > 1) {
                        showLocationFailed();
                    }
                }
            }
        });
        locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal counts, including those caused by onActivityResult and
                // onCreateView, not only user taps.
                dialogDismissCount++;
            }
        });
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0 ties the result to the first onActivityResult branch. The resolvability
        // check avoids starting an intent no activity handles; in that case a toast explains the
        // GPS switch must be set by hand.
        if (WebViewHelper.isIntentResolvable(activity, intent)) {
            startActivityForResult(intent, 0);
        } else {
            ToastUtil.toast(getActivity(), "当前系统不支持,请自行前往设置中打开GPS开关,谢谢");
        }
    }

    @Override
    public void onResume() {
        // Resumes the web view before the fragment; mWebView must still exist here.
        mWebView.onResume();
        super.onResume();

        Lg.d("BaseWebViewFragment onResume isGotoLogin: "  + isGotoLogin);
        // After a login started by this page, cookies are synced and the page reloads at once.
        // Otherwise message 1 runs the share-cookie check after 2000 ms.
        if (activity != null && isGotoLogin) {
            Lg.d("isGotoLogin true for mWebView.reload");
            isGotoLogin = false;
            WebViewHelper.syncCookies(activity);
            mWebView.reload();
        } else {
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cookies are synced on every start.
        WebViewHelper.syncCookies(activity);
        WebViewHelper.syncCookies(activity);
        WebViewHelper.syncCookies(activity);
        // A start that follows a stop sends an onAppRestart native notification to the page; the
        // first start sends nothing because the flag is still false.
        if (isRestartPending && mWebView != null) {
            String url = WebViewHelper.buildCallbackUrl(
                    WebViewHelper.CallbackType._onNativeNotify,
                    "onAppRestart", null, null);
            mWebView.loadUrl(url);
        }
        isRestartPending = false;
    }

    @Override
    public void onStop() {
        // Marks the next onStart as a restart.
        isRestartPending = true;
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void onLeftBackClick() {
        Lg.d("onLeftBackClick");
        // Unlike onBackPressed, this does no back-operation check, no visibility check and no
        // title update. After going back it resets a -4 right action, set for "action_pop", to -1
        // together with the right resource.
        if (mWebView.canGoBack()) {
            if (isNeedSyncCookies()) {
                WebViewHelper.syncCookies(activity);
            }

            mWebView.goBack();

            if (-4 == headerStyleHelper
                    .getRightAction()) {
                headerStyleHelper.setRightAction(-1);
                headerStyleHelper.setRightResource(-1);
            }
        }
    }

    /**
     * Hook called in onCreateView after the NavBar is built but before HeaderStyleHelper exists
     * and the header is added to the layout.
     */
    protected void resetHeaderView() {
    }

    /**
     * Hook called with GONE when a custom video view is shown and with VISIBLE when it is hidden.
     */
    protected void setBottomViewVisible(int visibility) {

    }

    @Override
    public void onClose() {
        // Records the close action, then finishes the host with RESULT_OK.
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                .recordAction(DataRecordType.Actions.CHANNEL_PAGE_CLICK_CLOSE, DataRecordType.LABEL_OK);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onBack() {
        onLeftBackClick();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The bus is subscribed before the view is built; errors from the stream are only logged.
        // The subscription is stored so onDestroyView can end it.
        busSubscription = ILibBisBusContract.Factory.getSingleInstance().toObservable()
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent busEvent) {
                        onBusEvent(busEvent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("", throwable);
                    }
                });
        subscribe(busSubscription);

        // On view re-creation, any earlier web view and an open location dialog are cleared before
        // a new layout is inflated.
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.fragment_base_webview, container, false);
        videoView = layout.findViewById(R.id.video_view);
        contentContainer = layout.findViewById(R.id.content_container);
        progressMask = layout.findViewById(R.id.progress_mask);
        progressCircle = layout.findViewById(R.id.progress_circle);
        progressView = layout.findViewById(R.id.progress_bar);
        progressView.setProgress(0);

        webViewContainer = layout.findViewById(R.id.webview_contain);

        // Falls back to getActivity when onAttach did not set the field.
        if (activity == null) {
            activity = (BasicActivity) getActivity();
        }

        Bundle args = getArguments();
        // The start URL comes from the "param_url" argument and may be null when no arguments were
        // supplied.
        String url = args != null ? args.getString("param_url") : null;

        mWebView = new AppWebView(activity, this, url);
        mWebView.setFragment(this);
        webViewContainer.addView(mWebView);


        headerView = new NavBar(activity);
        titleView = headerView.getTitleView();
        if (headerView != null) {
            resetHeaderView();
            headerStyleHelper = new HeaderStyleHelper(activity, this, headerView);
            // Index 0 puts the header first among the layout's children, ahead of the inflated
            // content; the error views are appended after it.
            layout.addView(headerView, 0);
        }

        errorView = new ErrorBaseLayout(activity);
        errorView.setErrorClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorRetry();
            }
        });
        layout.addView(errorView);

        locationErrorView = new LocationErrorLayout(activity);
        locationErrorView.setLocationErrorClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLocationRetry();
            }
        });
        layout.addView(locationErrorView);

        // Registration is guarded by a null check, so re-creating the view does not register a
        // second receiver.
        registerPackageReceiver();

        Lg.d("AIA onCreateView Finish");
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Removes a pending message 1 so the delayed cookie check cannot run against a released
        // web view.
        if (handler != null) {
            handler.removeMessages(1);
        }

        unsubscribeBus();

        // releaseWebView nulls mWebView, so later loadUrl and refreshWebView calls become no-ops.
        releaseWebView();
        super.onDestroyView();
    }

    private void releaseWebView() {
        if (mWebView != null) {
            // The share response is unregistered before the web view is removed and destroyed.
            ILibShareContract.Factory.getSingleInstance().getShareResponse().unRegisterWebView();
            webViewContainer.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if (progressCircle != null) {
            progressCircle.stopSpinning();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver lives from onCreateView until fragment destruction, beyond the view's
        // lifetime.
        unregisterPackageReceiver();
    }

    //注册应用安装广播
    private void registerPackageReceiver() {
        // The receiver gets the handler, whose message 1000 handles installs. ACTION_PACKAGE_ADDED
        // intents carry "package:" data URIs, so the filter needs that scheme to match.
        if (activity != null && downloadReceiver == null) {
            downloadReceiver = new InstallReceiver(handler);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addDataScheme("package");
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            activity.registerReceiver(downloadReceiver, intentFilter);
        }
    }

    private void unregisterPackageReceiver() {
        if (downloadReceiver != null) {
            // Uses the stored activity, the same one the receiver was registered with.
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * 流量商城详情
     */
    @Override
    public void onFlowStoreClick() {
        String url = WebUrls.getFlowDetailUrl();
        // Opens the flow detail URL with an empty title and records a tracking action.
        WebViewUtil.openPage(activity, "", url);
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                .recordAction(DataRecordType.Actions.CLICK_FLOW_STORE_DETAILS,
                        "");
    }

    private void initFlowShareButton(View contentView){
        // The flow-share button is shown only when the CMS FLOW_MENU item has both a non-empty
        // cfgValue and a non-empty url, with cfgValue as its text. Example: cfgValue "Share" and
        // an empty url keep it hidden.
        ConfigConstant.Item flowItem = ILibBisCmsContract.Factory.getSingleInstance()
                .getItem(ConfigConstant.Column.FLOW_MENU);
        String text = null;
        String title = null;
        if (flowItem != null) {
            text = flowItem.cfgValue;
            title = flowItem.url;
        }
        setTextVisibility(!TextUtils.isEmpty(text), contentView.findViewById(R.id.btn_flow_share), text,
                !TextUtils.isEmpty(title));
    }

    @Override
    public void onRefresh() {
        // Same path as bus events 0 and 38: loading state, user agent, cookie sync, reload.
        refreshWebView();
    }

    public void refreshHeader() {
        // The back view is shown exactly while the web view has history.
        if (null == mWebView || null == headerView.getBackView()) {
            return;
        }
        UiUtil.setVisibility(headerView.getBackView(), mWebView.canGoBack() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void postRunable(Runnable runnable) {
        // Runs the runnable on the main looper, letting callers from other threads reach views.
        handler.post(runnable);
    }

    protected void updateBtnLeftClose() {
     if (mWebView != null){
         // The close button appears only when history exists and the back view is visible.
         // INVISIBLE keeps its space in the header.
         if (mWebView.canGoBack() && headerView.getBackView().getVisibility() == View.VISIBLE){
             UiUtil.setVisibility(headerView.getmBtnLeftClose(), View.VISIBLE);
         } else {
             UiUtil.setVisibility(headerView.getmBtnLeftClose(), View.INVISIBLE);
         }
     }
    }
    @Override
    public void subscribe(Subscription subscription) {

    }

    public void refreshWebView() {
        // Returns with a log after the web view is released. Otherwise shows loading, re-applies
        // the user agent and syncs cookies before reloading, so the reload carries the current
        // session.
        if (mWebView == null) {
            Lg.d("refreshWebView failed because of mWebView == null");
            return;
        }
        showLoading();
        WebViewHelper.appendUserAgent(activity, mWebView);
        WebViewHelper.syncCookies(activity);
        mWebView.reload();
    }

    @Override
    public void registerBackOperation(String params, String functionName) {
        // Empty params are ignored. Malformed JSON is logged, and the registration is still stored
        // with an empty url. Example: {"url":"/a/b"} with functionName "cb" makes the next back
        // press at path /a/b call back "cb" instead of going back.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        String url = "";
        JSONObject object;
        try {
            object = new JSONObject(params);
            url = object.optString("url", "");
        } catch (JSONException e) {
            Lg.e("Exception", e);
        }

        hasBackOperation = true;
        backOperationUrl = url;
        backOperationParam = functionName;
    }


}
