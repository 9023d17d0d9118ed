/*
 * Hosts H5 pages in a WebView that configures itself on construction and reports page events to a
 * WebViewActionListener. The constructor stores the activity, listener and URL, then init applies
 * settings and installs three handlers: PageClient for navigation, errors and custom URL schemes,
 * ChromeClient for progress, titles, file choosers, geolocation and a prompt-based JS bridge, and
 * DownloadHandler for downloads. PageClient's callbacks share errorUrl so that a failed URL is not
 * later reported as a started or finished page. onPageStarted feeds HistoryManager, which goBack
 * then reads. The pending file-chooser callbacks and the camera output path sit in public fields
 * for whoever handles the activity result.
 */
package com.sysaren.linkme.lib.biswebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.FileProvider7;
import com.sysaren.linkme.immutable.utils.PermissionUtils;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;
import com.sysaren.linkme.lib.biswebview.entity.PayType;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.HistoryManager;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.WebViewHelper;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.DownloadHelper;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.js.JsInterfaceImpl;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.WebViewActionListener;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.tracking.forbidden.record.protobuf.Base64;
import com.sysaren.linkme.lib.widget.SpecialDialog;
import com.sysaren.linkme.lib.widget.ToastUtil;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;

public class AppWebView extends WebView {
    private WebViewActionListener viewListener;
    private BasicActivity activity;
    private JsInterfaceImpl jsInterface;
    /**
     * Used only for logging in configureSettings, so the constructor must set it before init runs.
     */
    private String initialUrl = null;
    /**
     * Always this view; PageClient passes it to WebViewHelper.launchPay.
     */
    private WebView webView;
    private HistoryManager navigationHistory;
    /**
     * URL of the page whose prompt triggered the current bridge call, set just before the native
     * method is invoked.
     */
    private String jsPromptUrl;
    /**
     * Last URL reported by onReceivedError. It is cleared when that URL is requested again through
     * shouldInterceptRequest, or when any non-empty URL goes through shouldOverrideUrlLoading.
     */
    public String errorUrl;
    /**
     * Requested together before the Lollipop file chooser opens.
     */
    private static final String[] cameraStoragePermissions = {
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Fields are assigned before init because init and configureSettings read activity,
     * viewListener and initialUrl.
     */
    public AppWebView(BasicActivity activity, WebViewActionListener listener, String url) {
        super(activity);
        viewListener = listener;
        this.activity = activity;
        initialUrl = url;
        init();
    }

    @SuppressWarnings("deprecation")
    protected void init() {
        // Filled by PageClient.onPageStarted and consumed by goBack.
        navigationHistory = new HistoryManager(this);
        jsInterface = new JsInterfaceImpl(this);
        webView = this;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Any exception in this block is swallowed, which can leave the view only partly
        // configured, for example with no clients installed.
        try {
            // Drops these named JavaScript interfaces in case they are registered on the view.
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            configureSettings(getSettings());

            // Remote content debugging is switched on only when PAWifiConfig reports the stg
            // configuration, and only on API 19 and above.
            if (PAWifiConfig.isStg()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookies are accepted for this view only, and only on API 21 and
                // above.
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            }
            setDownloadListener(new DownloadHandler());
            setWebViewClient(new PageClient());
            setWebChromeClient(new ChromeClient());
            requestFocus();
            // Cookies are synced after the clients are installed and before any URL is loaded by
            // callers.
            WebViewHelper.syncCookies(activity);

        } catch (Exception e) {
            // setup failures are ignored
        }
    }

    @SuppressLint("NewApi")
    protected void configureSettings(WebSettings settings) {
        // The app marker is appended to the default agent as a space, PAXKLINKME/ and the app's
        // version name, so pages can detect the host app.
        String userAgentString = settings.getUserAgentString();
        String appInfo = " PAXKLINKME/" + AppUtil.getVersionName(getActivity());
        Lg.i("appInfo ：" + appInfo);
        settings.setUserAgentString(userAgentString + appInfo);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        Lg.i("url ：" + initialUrl);
        Lg.d("url 是否为*.corp.example 的域名：" + WebViewHelper.isOwnDomain(initialUrl));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media play without a user gesture on API 17 and above.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The geolocation database goes under the activity's files dir, and only when both the
        // activity and the dir are non-null.
        if (getActivity() != null) {
            File dir = getActivity().getFilesDir();
            if (dir != null) {
                settings.setGeolocationDatabasePath(dir.getPath());
            }
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Fixes text at 100 percent so the system font-size setting does not rescale pages.
        settings.setTextZoom(100);
    }


    public Activity getActivity() {
        return activity;
    }

    public String getJsPromptUrl() {
        return jsPromptUrl;
    }

    public WebViewActionListener getViewListener() {
        return viewListener;
    }

    @Override
    public void goBack() {
        // When HistoryManager has a step, the view jumps by that step's backOffset if its own
        // history allows it and trims the manager by the same offset. Otherwise it takes one
        // ordinary back step and trims by -1. With no recorded step it is a plain goBack.
        HistoryManager.HistoryStep step = navigationHistory.getLastStep();
        if (step != null) {
            if (canGoBackOrForward(step.backOffset)) {
                goBackOrForward(step.backOffset);
                navigationHistory.removeLastSteps(step.backOffset);
            } else {
                super.goBack();
                navigationHistory.removeLastSteps(-1);
            }
        } else {
            super.goBack();
        }
    }

    public void setFragment(Fragment fragment) {
        jsInterface.setFragment(fragment);
    }

    /**
     * Pending callback for the legacy openFileChooser path. filePathCallback below serves the API
     * 21+ path.
     */
    public ValueCallback<Uri> uploadCallback;
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Set by createCameraIntent each time a chooser is built; it names the file the camera app is
     * asked to write.
     */
    public String capturedImagePath;

    /**
     * Puts the given intents, here the camera intent, beside the chooser's main EXTRA_INTENT,
     * which the caller supplies, under a fixed title.
     */
    private Intent buildChooserIntent(Intent... initialIntents) {
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
        return chooserIntent;
    }

    private Intent createPickIntent() {
        String type = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                ? Intent.ACTION_GET_CONTENT : Intent.ACTION_PICK;
        Intent pickIntent = new Intent(type);
        pickIntent.setType("image/*");
        Intent chooserIntent = buildChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
        return chooserIntent;
    }

    /**
     * Has side effects: it creates DCIM/ImgFace and overwrites capturedImagePath with the same
     * fixed file name on every call, so each capture replaces the previous one. The output URI
     * comes from FileProvider7.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraFolder = new File(pictureFolder.getAbsolutePath()
                + File.separator + "ImgFace");
        cameraFolder.mkdirs();
        capturedImagePath = cameraFolder.getAbsolutePath()
                + File.separator + "H5UploadFace.jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider7.getUriForFile(activity, new File(capturedImagePath)));
        return cameraIntent;
    }

    /**
     * Routes page UI events to viewListener and hosts the prompt-based bridge from JavaScript into
     * JsInterfaceImpl.
     */
    class ChromeClient extends WebChromeClient {

        /**
         * Returns true at once so the WebView waits for newFilePathCallback. The chooser is opened
         * asynchronously after the permission request completes, whatever its outcome.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> newFilePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            Lg.d("For Android  >= 5.0 onShowFileChooser");

            new RxPermissions((Activity) getContext()).request(cameraStoragePermissions)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                // Even after a grant, the permissions are checked again; if they
                                // are not actually held, the user is shown a toast pointing to the
                                // system settings.
                                boolean hasSelfPermissions = PermissionUtils.hasSelfPermissions(getContext()
                                        , cameraStoragePermissions);
                                Lg.d("hasSelfPermissions CAMERA : " + hasSelfPermissions);
                                if (!hasSelfPermissions) {
                                    ToastUtil.toastWithIconFail(getContext(),
                                            "请在手机设置-权限管理重新授权，允许[优联通] 访问");
                                }
                            } else {
                                // On denial, the toast appears only when no rationale should be
                                // shown, i.e. the user asked not to be asked again.
                                boolean shouldShowRequestPermissionRationale = PermissionUtils.shouldShowRequestPermissionRationale((Activity) getContext()
                                        , cameraStoragePermissions);
                                Lg.d("hasSelfPermissions CAMERA aBoolean is false, isShould is " + shouldShowRequestPermissionRationale);
                                if (!shouldShowRequestPermissionRationale) {
                                    ToastUtil.toastWithIconFail(getContext(),
                                            "请在手机设置-权限管理重新授权，允许[优联通] 访问");
                                }
                            }
                            // Runs on both branches, so the chooser still opens without
                            // permissions; the camera option may then fail.
                            launchFileChooser(newFilePathCallback);
                        }
                    });
            return true;
        }

        /**
         * An earlier unanswered callback is answered with null before it is replaced, because the
         * WebView expects each callback to receive exactly one value.
         */
        private void launchFileChooser(ValueCallback<Uri[]> newFilePathCallback) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = newFilePathCallback;
            // INPUT_FILE_REQUEST_CODE tells this path apart from the legacy FILECHOOSER_RESULTCODE
            // path in the activity result.
            activity.startActivityForResult(createPickIntent(), LibBisWebViewConstants.INPUT_FILE_REQUEST_CODE);
        }

        // For Android 3.0+
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
            // Not part of the public WebChromeClient API, so there is no @Override; the WebView
            // calls it by name on older versions. It follows the same replace-and-release rule as
            // launchFileChooser but requests no permissions.
            Lg.d("openFileChooser");
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
            uploadCallback = callback;
            activity.startActivityForResult(createPickIntent(), LibBisWebViewConstants.FILECHOOSER_RESULTCODE);
        }

        // For Android 4.1+
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            // The capture hint is ignored; this delegates to the two-argument form.
            Lg.d("For Android  > 4.1.1 openFileChooser");
            openFileChooser(callback, acceptType);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            viewListener.setProgress(newProgress);
        }

        /**
         * Overrides the base method even without the annotation, so the listener's title follows
         * the page title.
         */
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            viewListener.setTitle(title);
        }

        /**
         * Bridge entry point. A prompt message such as PAXKLINKME|METHOD=share|PARAM=abc|CALLID=7
         * yields method share, param abc and callId 7. Without the CALLID part the old form yields
         * the method and the whole remaining text as param.
         */
        @Override
        public boolean onJsPrompt(WebView view, final String url, String message, String defaultValue
                , JsPromptResult result) {
            Lg.i(String.format("onJsPrompt %s %s", url, message));
            if (message != null) {
                //判断正则表达式
                Matcher m;
                // The pattern is chosen only by whether CALLID occurs anywhere in the message. If
                // the chosen pattern does not match, the message falls through to the default
                // prompt handling.
                if (message.contains("CALLID")) {
                    //新协议
                    Pattern newPattern = Pattern.compile("PAXKLINKME\\|METHOD=(.+?)\\|PARAM=(.*)\\|CALLID=(.*)");
                    m = newPattern.matcher(message);
                } else {
                    //旧协议
                    Pattern oldPattern = Pattern.compile("PAXKLINKME\\|METHOD=(.+?)\\|PARAM=(.*)");
                    m = oldPattern.matcher(message);
                }
                if (m.find()) {
                    // groupCount is fixed by the pattern: 2 for the old form, where callId becomes
                    // empty, and 3 for the new form.
                    int count = m.groupCount();
                    if (!(count == 2 || count == 3)) {
                        return super.onJsPrompt(view, url, message, defaultValue, result);
                    }
                    //exec通过反射执行代码，获取参数和回调信息
                    final String method = m.group(1);
                    final String param = m.group(2);
                    // 处理新协议PAWIFI多出了一个CALLID参数的情况
                    final String callId = count == 2 ? "" : m.group(3);
                    //confirm返回给JS信息
                    result.confirm();
                    // Defers the reflective call to whatever thread or handler viewListener's
                    // postRunable uses.
                    viewListener.postRunable(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                try {
                                    // Set before invocation so the invoked JsInterfaceImpl method
                                    // can read the calling page's URL through getJsPromptUrl.
                                    jsPromptUrl = url;
                                    // getMethod finds only public methods, so the bridge can reach
                                    // only public methods of JsInterfaceImpl with the matching
                                    // String parameters.
                                    Class clazz = jsInterface.getClass();
                                    if (!TextUtils.isEmpty(callId)) {
                                        //调用Native新接口的方法，带参数CALLID
                                        Lg.d("new pattern matched");
                                        try {
                                            Lg.d("onJsPrompt PAWIFI新协议调用Native新接口的方法，带参数CALLID");
                                            // The new form first tries method(String, String) with
                                            // the call id. On any failure, whether the method is
                                            // missing or the call throws, it retries
                                            // method(String). Errors are logged and then dropped.
                                            clazz.getMethod(method, String.class, String.class).invoke(jsInterface, param, callId);
                                        } catch (Exception e) {
                                            Lg.d("js调用异常1 " + e.getCause());
                                            Lg.e("js调用异常1 ", e);
                                            try {
                                                Lg.d("onJsPrompt PAWIFI新协议调用Native老接口的方法");
                                                clazz.getMethod(method, String.class).invoke(jsInterface, param);
                                            } catch (Exception e1) {
                                                Lg.d("js调用异常2 " + e1.getCause());
                                            }
                                        }
                                    } else {
                                        Lg.d("old pattern matched");
                                        //只调用Native老接口的方法，带参数
                                        try {
                                            // The old form only ever calls the single-String
                                            // overload.
                                            clazz.getMethod(method, String.class).invoke(jsInterface, param);
                                            Lg.d("onJsPrompt 旧协议调用Native老接口的方法...");
                                        } catch (Exception e) {
                                            Lg.d("js调用异常3 " + e.getCause());
                                        }
                                    }
                                } catch (Exception e) {
                                    Lg.d("js调用异常4 " + e.getCause());
                                }
                            }
                        }
                    });
                    // Returning true marks the prompt as handled, so no prompt dialog is shown.
                    return true;
                }
            }
            //上面的正则表达式匹配不到，交给父类处理，相当于alert(message)
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Lg.i("CONSOLE MESSAGE: line " + consoleMessage.lineNumber() + ": " + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onShowCustomView(View view, final CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Full-screen custom views, such as video, are handed to the listener along with the
            // callback used to leave full screen.
            viewListener.showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            viewListener.hideCustomView();
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            Lg.i("onGeolocationPermissionsHidePrompt");
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin
                , final GeolocationPermissions.Callback callback) {
            if (activity == null) {
                Lg.d("onGeolocationPermissionsShowPrompt activity is null");
            } else {
                // The dialog is posted to the view's thread. The positive button grants and
                // retains the permission for the origin, the negative button denies without
                // retaining, and any other value leaves the callback unanswered.
                post(new Runnable() {
                    @Override
                    public void run() {
                        SpecialDialog specialDialog = new SpecialDialog(activity);
                        specialDialog.setTitle("获取地理位置信息");
                        specialDialog.setMessage(origin + "需要获取您的地理位置");
                        specialDialog.setPositiveButton("允许");
                        specialDialog.setNegativeButton("拒绝");
                        specialDialog.setCloseButtonInvisible();
                        specialDialog.setOnClickListener(
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (DialogInterface.BUTTON_POSITIVE == which) {
                                            callback.invoke(origin, true, true);
                                        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                                            callback.invoke(origin, false, false);
                                        }
                                    }
                                });
                        specialDialog.show();
                    }
                });
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                Lg.i("onGeolocationPermissionsShowPrompt");
            }
        }

    }

    /**
     * Tracks load state for the listener, records page events, and intercepts tel, app, share and
     * payment schemes.
     */
    class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            viewListener.setTitle(view.getTitle());
            // A null URL counts as a success. A URL equal to errorUrl, or one containing
            // chromewebdata, gets neither showSuccess nor the end-page record.
            if (url == null || !(url.equals(errorUrl) || url.contains("chromewebdata"))) {
                viewListener.showSuccess();
                ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                        .recordAction(DataRecordType.Actions.ACTIONS_END_PAGE, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every started URL goes into history, including a failing one; only the tracking
            // record and the loading state are skipped for errorUrl.
            navigationHistory.addStep(url);
            Lg.i("onPageStarted---" + url);
            viewListener.setTitle(view.getTitle());
            if (url == null || !url.equals(errorUrl)) {
                ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                        .recordAction(DataRecordType.Actions.ACTIONS_START_PAGE, url);
                viewListener.showLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // errorUrl is stored first so that onPageStarted and onPageFinished for the same URL
            // do not override the fail state.
            errorUrl = failingUrl;
            view.stopLoading();
            viewListener.showFail();
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                    .recordAction(DataRecordType.Actions.ACTIONS_ERROR_PAGE, errorUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load, and no override is offered.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url != null) {
                // A repeat request for the failed URL, for example a reload, clears errorUrl so
                // the next start and finish are reported normally.
                if (url.equals(errorUrl)) {
                    errorUrl = null;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Lg.d("shouldOverrideUrlLoading\t" + url);
            // An empty URL is left to the WebView; any other URL clears errorUrl before dispatch.
            if (TextUtils.isEmpty(url)) {
                return false;
            } else {
                errorUrl = null;
            }
            if (url.startsWith("tel:")) {
                Lg.d("##### handle tel scheme");

                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            } else if (url.startsWith("paxklinkme")) {
                String pageCode = url;
                if (url.startsWith("paxklinkme://open?page=service")) {
                    pageCode += "&jmpsrc=7";
                }
                ILibBisNavContract.Factory.getSingleInstance().newPageJumper().handlePageJump(activity,pageCode);
                return true;
            } else if (url.startsWith("pawifishare")) {
                // The header's right-hand resource is set to -2 before the share protocol is
                // parsed.
                viewListener.setHeaderRightResource(-2);
                resolveProtocol(url);
                return true;
            } else if (url.startsWith("https://ds.alipay.com")) {
                try {
                    // The single-argument URLDecoder.decode uses the platform default charset. On
                    // any exception url keeps its original value and falls through to the scheme
                    // checks below.
                    String decodedUrl = URLDecoder.decode(url);
                    url = WebViewHelper.fixAlipayUrl(decodedUrl);
                    Lg.d("WebViewPay----shouldOverrideUrlLoading newUrl=" + decodedUrl);
                    Lg.d("WebViewPay----shouldOverrideUrlLoading 自构Url=" + url);
                } catch (Exception e) {
                    Lg.w("constructionAlipayUrl", e);
                }
            }

            // Checks run in order and the first match wins; launchPay's result becomes the return
            // value. For a URL rewritten above, the checks see the rewritten value.
            if (url.startsWith("alipays") || url.startsWith("alipay")) {
                Lg.d("WebViewPay----shouldOverrideUrlLoading url=1支付宝充值进来了");
                return WebViewHelper.launchPay(webView, activity, url, PayType.ALIPAY);
            } else if (url.contains("intent://platformapi/startapp") && url.contains("scheme=alipays")) {
                Lg.d("WebViewPay----shouldOverrideUrlLoading url=2支付宝充值进来了");
                return WebViewHelper.launchPay(webView, activity, url, PayType.ALIPAY_QR_CODE);
            } else if (url.startsWith("weixin")) {
                return WebViewHelper.launchPay(webView, activity, url, PayType.WX);
            } else if (url.startsWith("mqqapi")) {
                return WebViewHelper.launchPay(webView, activity, url, PayType.QQ);
            } else if (WebViewHelper.isAppScheme(url)) {
                return WebViewHelper.launchPay(webView, activity, url, PayType.OTHER);
            }

            Lg.d("WebViewPay----shouldOverrideUrlLoading end loadUrl=" + url);

            // Anything unmatched gets the default WebViewClient behaviour.
            return super.shouldOverrideUrlLoading(view, url);
        }

        private void resolveProtocol(String url) {
            Lg.d("dev resolveProtocol h5callBack url = " + url);
            String shareTitle = "";
            String shareUrl = "";
            try {
                // Both values stay empty unless the URL contains both method= and &shareType=.
                if (url.contains("method=")) {//h5调用分享，带回调url
                    String protocol = url.split("pawifishare://")[1];
                    String[] split = protocol.split("&");
                    //分享和取消分享没有shareType参数
                    if (url.contains("&shareType=")) {
                        shareTitle = new String(Base64.decode(split[2].split("title=")[1]
                                .replaceAll("\\s", "")));
                        shareUrl = new String(Base64.decode(split[3].split("url=")[1]
                                .replaceAll("\\s", "")));
                    }
                }
            } catch (Exception e) {
                Lg.e("Exception", e);
                // Only the URL is reset, so a failure after the title has decoded leaves the title
                // set with an empty URL.
                shareUrl = "";
            }

            // Called on every path, even when both values are empty.
            viewListener.displayShareComp(shareTitle, shareUrl);
        }
    }

    /**
     * Hands downloads to the system download manager through DownloadHelper and reports the
     * outcome to the user and to tracking.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Lg.i("onDownloadStart url:" + url + ",contentDisposition:" + contentDisposition +
                    ",mimetype:" + mimetype + ",contentLength:" + contentLength);
            try {
                long downloadId = DownloadHelper.enqueueDownload(activity, url, userAgent, mimetype,
                        contentLength);
                Lg.i("download r:" + downloadId);
                // An id of -1 is treated as the system downloader being unavailable and shown as a
                // toast. Any other id records a success event that carries the URL, and an
                // exception shows a failure toast.
                if (downloadId == -1L) {
                    ToastUtil.toast(activity, "系统下载器被卸载或停用");
                } else {
                    ILibTrackingContract.Factory.getSingleInstance().getDataRecord()
                            .recordActionKeyValue(DataRecordType.Actions.SEND_SYSTEM_DOWNLOADMANAGER_SUC
                                    , new String[]{"downloadurl", url});
                }
            } catch (Exception e) {
                Lg.e("Exception", e);
                ToastUtil.toast(activity, "下载失败");
            }

        }
    }

}
