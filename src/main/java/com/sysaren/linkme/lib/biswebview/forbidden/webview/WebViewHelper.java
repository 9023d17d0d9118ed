/*
 * Static helpers for a web-view screen, in two groups. The first turns a callback kind, a type, a
 * result value and a call id into a javascript: URL that calls one of the page's _onNative
 * functions, with buildCallbackArgs doing the quoting. The second covers web-view setup and native
 * actions a page asks for: session cookie sync, the user-agent suffix, login routing, the
 * clipboard, payment and app launches, installed-app checks and own-domain host checks. The class
 * keeps no state of its own; shared values come from the auth and CMS singletons.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.biswebview.R;
import com.sysaren.linkme.lib.biswebview.entity.PayType;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.js.JsParams;
import com.sysaren.linkme.lib.widget.ToastUtil;

import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

import net.wequick.small.Small;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: WebViewFragment Helper Class
 * <p>
 * 分为两部分：
 * 1. WebView 相关
 * 2. WebView与Java 交互处理
 */
public class WebViewHelper {

    // <editor-fold desc="Web与Java交互处理">

    public enum CallbackType {
        // 用户已完成操作、数据已刷新。（比如 js 某些方法在请求服务器后的响应）
        _onNativeResponse,

        // 用户正在操作、数据正在刷新
        _onNativeProcess,

        // 各种通知、推送通知
        _onNativeNotify
    }

    /**
     * 调用H5
     *
     * @param callbackType _onNativeResponse, _onNativeProcess, _onNativeNotify
     */
    public static String buildCallbackUrl(CallbackType callbackType, String type, Object obj, String callId) {
        // The enum constant's name is used as the JS function name, for example _onNativeNotify.
        return buildCallbackUrl(callbackType.name(), type, obj, callId);
    }

    public static String buildCallbackUrl(String callbackType, Object obj, String callId) {
        // In this shortcut the given string becomes the type argument and the function is always
        // _onNativeResponse.
        return buildCallbackUrl(CallbackType._onNativeResponse, callbackType, obj, callId);
    }

    /**
     * 拼接Js的Url
     *
     * @param callbackType _onNativeResponse, _onNativeProcess, _onNativeNotify
     */
    private static String buildCallbackUrl(String callbackType, String type, Object obj, String callId) {
        // Example: type "pay", obj "ok" and callId "7" produce
        // javascript:_onNativeResponse("pay","ok","7").
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append(callbackType);
        builder.append("(");
        builder.append(buildCallbackArgs(type, obj, callId));
        builder.append(")");
        Lg.i("js callback url = " + builder.toString());
        return builder.toString();
    }

    /**
     * 拼接参数，最核心的地方
     */
    private static String buildCallbackArgs(String type, Object obj, String callId) {
        Lg.d("type: " + type + " obj" + obj + " callId" + callId);
        StringBuilder sb = new StringBuilder();

        // 第一个参数：type
        if (type != null) {
            // The type is placed between double quotes without escaping, so it must not contain a
            // quote or a backslash.
            sb.append("\"");
            sb.append(type);
            sb.append("\"");
        }

        // 第二个参数：返回值
        if (obj != null) {
            sb.append(",");
            if (obj instanceof String) {
                // JSONObject.quote adds the surrounding double quotes and escapes quotes,
                // backslashes and control characters, so any string becomes a valid JS literal.
                sb.append(JSONObject.quote(obj.toString()));
                Lg.i("value = " +obj.toString());
            } else if (obj instanceof JsParams) {
                JsParams jsParams = (JsParams) obj;
                // The JSON is passed as a single-quoted JS string. Doubling each backslash keeps
                // JSON escapes intact after JS reads the literal, so the page gets the exact JSON
                // text back.
                sb.append("'");
                sb.append(jsParams.toJsonString().replace("\\", "\\\\"));
                sb.append("'");
            }
        }

        // 第三个参数：callid
        Lg.i("callid = " +callId);
        // A null or empty call id adds no third argument.
        if (!TextUtils.isEmpty(callId)) {
            sb.append(",");
            sb.append(JSONObject.quote(callId));
        }

        // 删除第一个参数之前的逗号
        if (sb.length() > 1 && ",".equals(sb.substring(0, 1))) {
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }


    // </editor-fold>


    // <editor-fold desc="WebView相关">

    /**
     * 设置Cookie
     */
    public static void syncCookies(Context activity) {

        Lg.d("synchronize cookie");
        Lg.d("WebView USER DATA present --> " + (ILibBisAuthContract.Factory.getSingleInstance().getUserData() != null));
        // Cookies are written only when the auth singleton has a session id; otherwise nothing
        // changes here.
        if (!TextUtils.isEmpty(ILibBisAuthContract.Factory.getSingleInstance().getJSessionId())) {
            Lg.d("WebView jsessionid available");
            String[] domains = activity.getResources().getStringArray(R.array.web_domains);
            // createInstance has to run before the CookieSyncManager.getInstance call below, which
            // throws if no instance has been created.
            CookieSyncManager.createInstance(activity);
            CookieManager cookieManager = CookieManager.getInstance();
            CookieManager.setAcceptFileSchemeCookies(true);
            cookieManager.setAcceptCookie(true);

            for (String domain : domains) {
                // Every domain in the web_domains resource gets the same wifi_jsessionid cookie,
                // so pages on any of them share the session.
                cookieManager.setCookie(domain, "wifi_jsessionid=" + ILibBisAuthContract.Factory.getSingleInstance().getJSessionId());
                Lg.d("domain: " + domain);
            }

            // Flushes the cookies written above from memory to storage.
            CookieSyncManager.getInstance().sync();
        } else {
            Lg.i( " syncCookie() userdata is null");
        }
    }


    /**
     * User-Agent
     */
    public static void appendUserAgent(Context context, WebView webView) {
        //UA用户代理字符串的定义
        WebSettings settings = webView.getSettings();
        String userAgent = null;
        // Setting null resets the user agent to the WebView default. Reading it next gives the
        // stock string, so repeated calls do not stack the suffix.
        settings.setUserAgentString(userAgent);
        userAgent = settings.getUserAgentString();
        // Adds a space, then PAXKLINKME/ followed by the app's version name.
        userAgent = userAgent + " PAXKLINKME/" + AppUtil.getVersionName(context);
        settings.setUserAgentString(userAgent);
    }

    public static boolean openLogin(Activity activity, String uiJsonParams, String paramJsonObj) {
        String pageSource = "H5";
        try {
            // Takes the source field from the UI JSON and keeps H5 when the key is missing or the
            // JSON is malformed. For example, {"source":"mine"} opens login?pagesrc=mine.
            pageSource = new JSONObject(uiJsonParams).optString("source", pageSource);
        } catch (JSONException e) {
            Lg.e("Exception", e);
        }
        return Small.openUri("login?pagesrc=" + pageSource, activity);
    }


    /**
     * 判断intent是否能用
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Returns true when at least one activity handles the intent with the default category,
        // which implicit startActivity calls need.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * 复制内容到剪切板
     *
     * @param content 复制的内容
     */
    public static boolean copyToClipboard(Context context, String content) {
        boolean success = false;
        // A null context or empty content copies nothing and returns false. The clip label is
        // always account.
        if (context != null && !TextUtils.isEmpty(content)) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            clipboardManager.setPrimaryClip(ClipData.newPlainText("account", content));
            success = true;
        }
        return success;
    }

    /**
     * Intent 方式调起第三方应用
     */
    public static boolean launchPay(final WebView webView, final Context context, String paramStr, PayType type) {
        boolean launchSuccess = false;
        if (webView != null && context != null) {
            String tipType = "";
            if (type != null) {
                tipType = type.getValue();
            }
            Intent action = null;
            // QR-code payments arrive as an intent: URI, and parsing it rebuilds the whole Intent.
            // BROWSABLE is then added and any explicit component is cleared, so the target is
            // chosen only by action, data and categories.
            if (PayType.ALIPAY_QR_CODE == type) {
                try {
                    action = Intent.parseUri(paramStr, Intent.URI_INTENT_SCHEME);
                    action.addCategory(Intent.CATEGORY_BROWSABLE);
                    action.setComponent(null);
                } catch (URISyntaxException e) {
                    // If parsing fails, action stays null and the not-installed branch below runs.
                    e.printStackTrace();
                }
            } else {
                // Every other type, including null, opens paramStr as a plain VIEW link.
                action = new Intent(Intent.ACTION_VIEW, Uri.parse(paramStr));
            }
            final String finalTipType = tipType;
            // resolveActivity checks that some installed app accepts the intent, so startActivity
            // is only called when a handler exists.
            if (action != null && action.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(action);
                Lg.d("##### 正常调用" + finalTipType + "支付");
                launchSuccess = true;
            } else {
                // The toast is posted to the web view's message queue, so it shows on the UI
                // thread whichever thread launchPay runs on.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(context, finalTipType + "没有安装", Toast.LENGTH_SHORT);
                    }
                });
                Lg.d("##### " + finalTipType + "没有安装");
                launchSuccess = false;
            }

        }
        // Also returns false when webView or context is null.
        return launchSuccess;
    }

    /**
     * 是否属于需要跳出webview加载的app scheme
     */
    public static boolean isAppScheme(String url) {
        boolean isApp;
        if (TextUtils.isEmpty(url)) {
            isApp = false;
        } else {
            // When the CMS config entry is present, its value replaces the built-in scheme list.
            ConfigConstant.Item item = ILibBisCmsContract.Factory.getSingleInstance()
                    .getItem(ConfigConstant.Column.COMMON_WEB_OPEN_APP);
            String scheme = Uri.parse(url).getScheme();
            if (item != null) {
                String itemValue = item.cfgValue;
                if (TextUtils.isEmpty(itemValue) || scheme == null) {
                    isApp = false;
                } else {
                    // This is a substring test on the configured value. An empty value means no
                    // scheme counts as an app scheme.
                    isApp = itemValue.contains(scheme);
                }
            } else {
                if (scheme == null) {
                    isApp = false;
                } else {
                    isApp = "taobao|tbopen|tmall|alipays|alipay|weixin|mqqapi".contains(scheme);
                }
            }
        }
        return isApp;
    }

    /**
     * 检查第三方应用是否已安装
     *
     * @param packageName 第三方应用包名
     */
    public static JsParams checkAppInstalled(final Context context, String packageName) {
        // Returns null when context is null or packageName is empty; otherwise it returns a
        // JsParams with isInstalled set to 1 or 0.
        JsParams jsParams = null;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            boolean hasFind = false;
            if (packageInfos != null) {
                for (PackageInfo packageInfo : packageInfos) {

                    // 去掉系统自带应用
                    if (packageInfo == null || packageInfo.applicationInfo == null
                            || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        // Null entries and system apps are skipped, so a system package reports
                        // isInstalled 0 even when it is present.
                        continue;
                    }

                    if (TextUtils.equals(packageName, packageInfo.packageName)) {
                        jsParams = new JsParams();
                        jsParams.addParam("isInstalled", "1");
                        jsParams.addParam("packageName", packageName);
                        jsParams.addParam("version", packageInfo.versionName);
                        hasFind = true;
                        break;
                    }
                }
            }
            // The not-found result sends an empty packageName and version rather than echoing the
            // queried name.
            if (!hasFind) {
                jsParams = new JsParams();
                jsParams.addParam("isInstalled", "0");
                jsParams.addParam("packageName", "");
                jsParams.addParam("version", "");
            }
        }
        return jsParams;
    }


    /**
     * 检查 app 是否在前台
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task and compares its package with this app's,
        // so the result is true only when this app is on top.
        String pgName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        return !TextUtils.isEmpty(pgName) && pgName.equals(context.getPackageName());
    }

    /**
     * 是否自有域名的主机Host
     */
    public static boolean isTrustedHost(String host) {
        boolean isTrusted = false;
        // matches() needs the whole host to fit: letters, digits, dots and hyphens followed by
        // .example. So m.example passes, while example alone and a.example.com fail.
        Pattern p = Pattern.compile("[a-zA-Z0-9\\.\\-]*\\.example");
        if (!TextUtils.isEmpty(host)) {
            isTrusted = p.matcher(host).matches();
        }
        return isTrusted;
    }


    /**
     * 是否自有域名的链接
     */
    public static boolean isOwnDomain(String url) {
        // The host comes from the parsed URL. A URL without a host gives null, which isTrustedHost
        // treats as not matching.
        return !TextUtils.isEmpty(url) && isTrustedHost(Uri.parse(url).getHost());
    }

    /**
     * 针对特定的 "alipay:" 链接做处理
     */
    public static String fixAlipayUrl(String url) {
        String retUrl = url;
        if (!TextUtils.isEmpty(retUrl)) {
            if (retUrl.contains("://platformapi/startapp?")) {
                retUrl = retUrl.replace("://platformapi/startapp?", "&");
            }
            if (retUrl.contains("https://ds.alipay.com/?")) {
                retUrl = retUrl.replace("https://ds.alipay.com/?", "intent://platformapi/startapp?");
            }
            // The suffix is added to every non-empty input, turning it into an intent: URI with
            // the alipays scheme and the named package. Null or empty input is returned unchanged.
            retUrl += "#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end";
        }

        return retUrl;
    }

    /**
     * 根据包名启动应用
     */
    public static void launchApp(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            // getLaunchIntentForPackage gives null when the package is absent or has no launcher
            // activity, and then nothing is started.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            Lg.i("Launcher Intent " + intent);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    // </editor-fold>
}
