/*
 * Answers native requests from the page shown in an AppWebView. Each public method reads device,
 * network, location, account, storage or flow state and replies by loading a javascript: URL. That
 * URL calls _onNativeResponse with a method name, a JSON payload and, when present, the caller's
 * callId. Payloads are either concatenated by hand or built with JsParams and
 * WebViewHelper.buildCallbackUrl. Five methods first require the page URL from getJsPromptUrl to
 * pass WebViewHelper.isOwnDomain; otherwise they only log and send nothing. getUserOpenData
 * instead blanks identifying fields for hosts it does not accept.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.js;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.PermissionUtils;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisauth.entity.UserData;
import com.sysaren.linkme.lib.bisauth.entity.UserInfo;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.biswebview.AppWebView;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.WebViewHelper;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.secure.ILibSecureContract;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.storage.ISharedPreference;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataAction;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.SpecialDialog;
import com.sysaren.linkme.lib.widget.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class JsBridgeApi {
    /**
     * Target of every reply and source of the page URL used for the domain and host checks.
     */
    private AppWebView webView;
    /**
     * Used for system services, preferences and dialogs; the permission flow also casts it to
     * Activity.
     */
    private Context context;

    public JsBridgeApi(Context context, AppWebView webView) {
        this.webView = webView;
        this.context = context;
    }

    /**
     * Sends imsi, fingerprint, package name and device id under the name getVPNData. Any exception
     * is logged and swallowed, so on failure the page gets no reply at all.
     */
    private void sendVpnData(String callId) {
        try {
            String freeFlowPkgName = AppUrlConfig.getFreeFlowPkgName();
            String phoneNum = ILibBisAuthContract.Factory.getSingleInstance().getMobile();
            // The imsi is looked up for the mobile number of the signed-in account.
            String imsi = AppUtil.getImsiOfNetworking(context, phoneNum);
            try {
                if (!TextUtils.isEmpty(callId)) {
                    // JSONObject.quote turns callId into a quoted, escaped JS string literal;
                    // without a callId the third argument is simply left off.
                    webView.loadUrl("javascript:_onNativeResponse(\"getVPNData\",'{\"deviceType\":\"android\",\"imsi\":\"" + imsi + "\",\"fingerprint\":\"" + AppUrlConfig.getVPNFlowFingerPrint() + "\",\"packageName\":\"" + freeFlowPkgName + "\",\"deviceId\":\"" + DeviceUtil.getDeviceId(context) + "\"}'," + JSONObject.quote(callId) + ")");
                } else {
                    webView.loadUrl("javascript:_onNativeResponse(\"getVPNData\",'{\"deviceType\":\"android\",\"imsi\":\"" + imsi + "\",\"fingerprint\":\"" + AppUrlConfig.getVPNFlowFingerPrint() + "\",\"packageName\":\"" + freeFlowPkgName + "\",\"deviceId\":\"" + DeviceUtil.getDeviceId(context) + "\"}')");
                }
            } catch (NullPointerException e) {
                Lg.e(e);
            }
        } catch (Exception e1) {
            Lg.e(e1);
        }
    }


    /**
     * Forwards a page tracking action only when both ids are present and in range; it never
     * replies to the page.
     */
    public void recordH5Action(String params) {
        DataAction newAction = new DataAction();
        String actionId = "";
        String processId = "";
        String actionInfo = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            actionId = jsonObject.optString("actionId");
            processId = jsonObject.optString("processId");
            actionInfo = jsonObject.optString("actionInfo");
        } catch (JSONException e) {
            // On malformed JSON all three fields stay empty, so the event is logged as missing
            // rather than recorded.
            Lg.e("Exception", e);
        }

        if (!TextUtils.isEmpty(actionId) && !TextUtils.isEmpty(processId)) {
            // Both ids must be numeric strings; parseInt throws NumberFormatException otherwise,
            // and that exception leaves this method.
            int paramsId = Integer.parseInt(actionId), procId = Integer.parseInt(processId);
            // Only action ids 150000 to 150999 with a non-negative process id are recorded. For
            // example, actionId "150012" with processId "3" is recorded, while "149999" is only
            // logged.
            if (paramsId >= 150000 && paramsId <= 150999 && procId >= 0 && newAction != null) {
                newAction.setActionId(paramsId);
                newAction.setProcessId(procId);
                newAction.setActionInfo(actionInfo);
                ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionForH5(newAction);
            } else {
                Lg.d("actionId " + actionId + " processId " + processId + " actionInfo " + actionInfo + ", pls fix the error params");
            }
        } else {
            Lg.i("CommonInfoManager tracking, actionId or processId is null ");
        }

    }

    /**
     * The UUID field is always sent empty; every other field comes from DeviceUtil at call time.
     */
    public void getDevicesInfo(String params, String callId) {

        if (!WebViewHelper.isOwnDomain(webView.getJsPromptUrl())) {
            Lg.d("getDevicesInfo isNorthwindDomain: false");
        } else {
            if (!TextUtils.isEmpty(callId)) {
                webView.loadUrl("javascript:_onNativeResponse(\"getDevicesInfo\",'{\"UUID\":\"\",\"net\":\"" + DeviceUtil.getNetworkerStatus(context) + "\",\"pm\":\"" + DeviceUtil.getPhoneType() + "\",\"osver\":\"" + DeviceUtil.getSystemVersion() + "\",\"imei\":\"" + DeviceUtil.getImei(context) + "\",\"mac\":\"" + DeviceUtil.getMac(context) + "\",\"imsi\":\"" + DeviceUtil.getImsi(context) + "\"}'," + JSONObject.quote(callId) + ")");
            } else {
                webView.loadUrl("javascript:_onNativeResponse(\"getDevicesInfo\",'{\"UUID\":\"\",\"net\":\"" + DeviceUtil.getNetworkerStatus(context) + "\",\"pm\":\"" + DeviceUtil.getPhoneType() + "\",\"osver\":\"" + DeviceUtil.getSystemVersion() + "\",\"imei\":\"" + DeviceUtil.getImei(context) + "\",\"mac\":\"" + DeviceUtil.getMac(context) + "\",\"imsi\":\"" + DeviceUtil.getImsi(context) + "\"}')");
            }
        }
    }

    /**
     * The event name carries the ids as its first two underscore-separated parts. For example,
     * "150020_1_click" splits into 150020 and 1 and is tracked under the full name, while "click"
     * has one part, leaves both ids at -1 and is rejected.
     */
    public void trackZhuGeEvent(String params) {
        JSONObject propertys = null;
        String eventName = "";
        int actionId = -1, processId = -1;
        String propertysParam = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            eventName = jsonObject.optString("eventName");
            propertysParam = jsonObject.optString("propertys");

            // A missing "propertys" gives an empty string, which JSONObject rejects. eventName is
            // already set at that point, so the event is still tracked, just without properties.
            propertys = new JSONObject(propertysParam);
        } catch (JSONException e) {
            Lg.e("Exception", e);
        }
        if (!TextUtils.isEmpty(eventName) && context != null) {
            String[] split = eventName.split("_");
            if (split.length > 1) {
                try {
                    actionId = Integer.parseInt(split[0]);
                    processId = Integer.parseInt(split[1]);

                } catch (NumberFormatException e) {
                    Lg.w("trackingZhuge Exception", e);
                }
            }
            if (actionId >= 150000 && actionId <= 150999 &&
                    processId >= 0) {

                if (propertys != null) {
                    ILibTrackingContract.Factory.getSingleInstance().getZhuGeRecord().track(context, eventName, propertys);
                } else {
                    ILibTrackingContract.Factory.getSingleInstance().getZhuGeRecord().track(context, eventName);
                }
            } else {
                Lg.d("actionId: " + actionId + ", processId: " + processId + ", propertys: " + propertysParam + ", pls fix the error params");
            }

        }
    }

    /**
     * Has no domain check, so any page loaded in the view receives the channel name.
     */
    public void getChannelAndroid(String params, String callId) {
        String channel = AppUtil.getChannelName(context);
        Lg.d("getChannelAndroid: " + channel + ", callId = " + callId);
        JsParams jsParams = new JsParams();
        jsParams.addParam("channel", channel);
        String url = WebViewHelper.buildCallbackUrl("getChannelAndroid", jsParams, callId);
        webView.loadUrl(url);
    }

    /**
     * Reports Wi-Fi and location details; missing values are sent as empty strings.
     */
    public void getConnectInfo(String params, String callId) {
        if (!WebViewHelper.isOwnDomain(webView.getJsPromptUrl())) {
            Lg.d("getConnetInfo isNorthwindDomain: false");
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ssid = "";
        String bssid = "";
        String state = "0";
        if (null != wifiManager) {
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (null != wifiInfo) {
                    ssid = wifiInfo.getSSID();    //获取当前连接的wifi名称
                    bssid = wifiInfo.getBSSID();    //获取当前连接的wifi Mac;
                    // state becomes "1" only when Wi-Fi is enabled and connection info is
                    // non-null; otherwise ssid and bssid stay empty and state stays "0".
                    state = "1";
                }
            }
        }

        String latitude = "";
        String longitude = "";
        Location currentLocation = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        if (null != currentLocation) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
        }
        JsParams jsParams = new JsParams();
        jsParams.addParam("ssid", ssid);
        jsParams.addParam("bssid", bssid);
        jsParams.addParam("latitude", latitude);
        jsParams.addParam("longitude", longitude);
        jsParams.addParam("state", state);
        // The page receives this reply under the name getConnetInfo, so its listener must use that
        // exact spelling.
        String url = WebViewHelper.buildCallbackUrl("getConnetInfo", jsParams, callId);
        webView.loadUrl(url);
    }

    /**
     * Replies with VPN data straight away if READ_PHONE_STATE is already held. Otherwise it first
     * shows a dialog, and only the positive button starts a runtime request. context must be an
     * Activity for that request.
     */
    public void reportPhoneStateWithPermission(String params, final String callId) {
        if (!WebViewHelper.isOwnDomain(webView.getJsPromptUrl())) {
            Lg.d("reportPhoneStateWithPermission isNorthwindDomain: false");
            return;
        }
        boolean hasPermission = PermissionUtils.hasSelfPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE});
        if (!hasPermission) {
            SpecialDialog specialDialog = new SpecialDialog(context);
            specialDialog.setMessage("使用北风流量需要您授权手机识别码权限");
            specialDialog.setNegativeButton("取消");
            specialDialog.setPositiveButton("前往授权");
            specialDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        new RxPermissions((Activity) context).request(Manifest.permission.READ_PHONE_STATE)
                                .subscribe(new Action1<Boolean>() {
                                    public void onPermissionResult(Boolean granted) {
                                        Lg.i("权限READ_PHONE_STATE请求结果：" + granted);
                                        if (granted) {
                                            // Permission is checked again after a grant; if it is
                                            // still missing, the app's settings screen is opened
                                            // and the page gets no reply.
                                            boolean has = PermissionUtils.hasSelfPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE});
                                            if (has) {
                                                sendVpnData(callId);
                                            } else {
                                                AppUtil.getAppDetailSettingIntent(context);
                                            }
                                        } else {
                                            // On refusal the user only sees a toast, and the
                                            // page's callback is never called.
                                            ToastUtil.toast(context, "您没有授予读取手机状态权限");
                                        }
                                    }

                                    @Override
                                    public void call(Boolean o) {
                                        onPermissionResult(o);
                                    }
                                });
                    }
                }
            });
            specialDialog.show();
        } else {
            sendVpnData(callId);
        }

    }

    /**
     * heading is always sent empty, and every other field is empty when no current location
     * exists.
     */
    public void getPosition(String params, String callId) {
        if (!WebViewHelper.isOwnDomain(webView.getJsPromptUrl())) {
            Lg.d("getPosition isNorthwindDomain: false");
            return;
        }
        String latitude = "";
        String longitude = "";
        String accuracy = "";
        Location currentLocation = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        if (null != currentLocation) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            accuracy = currentLocation.getAccuracy();
        }


        JsParams jsParams = new JsParams();
        jsParams.addParam("latitude", latitude);
        jsParams.addParam("longitude", longitude);
        jsParams.addParam("accuracy", accuracy);
        jsParams.addParam("heading", "");
        String url = WebViewHelper.buildCallbackUrl("getPosition", jsParams, callId);
        webView.loadUrl(url);
    }

    /**
     * Opens the "url" field with an ACTION_VIEW intent. It has no domain check, ignores callId and
     * sends no reply; malformed JSON is only logged.
     */
    public void openUrl(String params, String callId) {
        if (params != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String url = null;
            try {
                JSONObject jsonObject = new JSONObject(params);
                url = jsonObject.optString("url");
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (JSONException e) {
                Lg.w("JSONException", e);
            }
        }
    }


    /**
     * albumurl and mobile come from userInfo, but mobile is blanked whenever userData is null.
     * username is never assigned, and null fields are concatenated as the text null.
     */
    public void getUserData(String params, String callId) {
        if (!WebViewHelper.isOwnDomain(webView.getJsPromptUrl())) {
            Lg.d("getUserdata isNorthwindDomain: false");
            return;
        }
        UserData userData = ILibBisAuthContract.Factory.getSingleInstance().getUserData();
        UserInfo userInfo = ILibBisAuthContract.Factory.getSingleInstance().getUserInfo();
        String mobile = null, albumurl = null, username = null, openId = null;
        if (null != userInfo) {
            albumurl = userInfo.albumurl;
            mobile = userInfo.mobile;
        }

        String userNum = "";
        if (userData == null) {
            mobile = "";
        } else {
            userNum = userData.userNum;
            openId = userData.openid;
        }
        // An empty callId takes the two-argument reply form below.
        if (TextUtils.isEmpty(callId)) {
            callId = "";
        }
        if (!TextUtils.isEmpty(callId)) {
            String url = "javascript:_onNativeResponse(\"getUserData\",'{\"mobile\":\"" + mobile + "\",\"userNum\":\"" + userNum + "\",\"albumurl\":\"" + albumurl + "\",\"username\":\"" + username + "\",\"openId\":\"" + openId + "\"}'," + JSONObject.quote(callId) + ")";
            webView.loadUrl(url);
        } else {
            webView.loadUrl("javascript:_onNativeResponse(\"getUserData\",'{\"mobile\":\"" + mobile + "\",\"userNum\":\"" + userNum + "\",\"albumurl\":\"" + albumurl + "\",\"username\":\"" + username + "\",\"openId\":\"" + openId + "\"}')");
        }
    }

    /**
     * nickName and signature are always sent, while openId and photoUrl are filled only for an
     * accepted host. For example, a page on a host that is neither trusted nor listed gets empty
     * openId and photoUrl but still a signature.
     */
    public void getUserOpenData(String params, String callId) {
        UserData userData = ILibBisAuthContract.Factory.getSingleInstance().getUserData();
        UserInfo userInfo = ILibBisAuthContract.Factory.getSingleInstance().getUserInfo();
        String albumUrl = "";
        if (null != userInfo) {
            albumUrl = userInfo.albumurl;
        }
        String openId = "";
        if (null != userData) {
            openId = userData.openid;
        }
        String nickName = "";
        if (null != userInfo) {
            nickName = userInfo.nickName;
        }
        // The signature is computed over openId before the host check, so it is the same whether
        // or not openId itself is sent.
        String signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.PERSONAL_AP, new String[]{openId});
        String currentUrl = webView.getJsPromptUrl();
        JsParams jsParams = new JsParams();
        String js = "";
        Lg.i("jsPromptUrl: " + currentUrl);
        if (!TextUtils.isEmpty(currentUrl)) {
            String host = Uri.parse(currentUrl).getHost();
            // A host is accepted if WebViewHelper trusts it or if UrlWhiteList lists it; an
            // unparseable or host-less URL is treated as not accepted.
            boolean allowed = !TextUtils.isEmpty(host)
                    && (WebViewHelper.isTrustedHost(host) || UrlWhiteList.isInWhiteList(currentUrl));
            String tempAlbumUrl = allowed ? albumUrl : "";
            String tempOpenId = allowed ? openId : "";
            jsParams.addParam("openId", tempOpenId)
                    .addParam("nickName", nickName)
                    .addParam("photoUrl", tempAlbumUrl)
                    .addParam("signature", signature);
        } else {
            jsParams.addParam("openId", "")
                    .addParam("nickName", nickName)
                    .addParam("photoUrl", "")
                    .addParam("signature", signature);
        }
        js = WebViewHelper.buildCallbackUrl("getUserOpenData", jsParams, callId);
        Lg.i("getUserOpenData js url :: " + js);
        webView.loadUrl(js);
    }


    public void getFloatBallState(String params, String callId) {
        // Gives "1" only when key_fw_switch holds exactly "open"; a missing value reads as "" and
        // gives "0".
        boolean isOpen = ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "flow_name_sharepre").get("key_fw_switch", "").equals("open");
        JsParams jsParams = new JsParams();
        jsParams.addParam("result", isOpen ? "1" : "0");
        String url = WebViewHelper.buildCallbackUrl("getFloatBallState", jsParams, callId);
        webView.loadUrl(url);
    }


    public void getVPNState(String params, String callId) {
        // 20009: VPN is working
        boolean isOpen = ILibFlowContract.Factory.getInstance().getVpnState() == 20009;

        JsParams jsParams = new JsParams();
        jsParams.addParam("result", isOpen ? "1" : "0");
        String url = WebViewHelper.buildCallbackUrl("getVPNState", jsParams, callId);
        webView.loadUrl(url);
    }


    public void getSupportAppCounts(String params, String callId) {
        // Reads the stored count, which defaults to 0 when it was never written.
        int counts = ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "flow_name_sharepre").get("key_free_flow_app_counts", 0);
        JsParams jsParams = new JsParams();
        jsParams.addParam("result", String.valueOf(counts));
        String url = WebViewHelper.buildCallbackUrl("getSupportAppCounts", jsParams, callId);
        webView.loadUrl(url);
    }

    public void getUserOpenVPNTimes(String params, String callId) {
        // Reads the stored count, which defaults to 0 when it was never written.
        int counts = ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "flow_name_sharepre").get("vpn_open_count", 0);
        JsParams jsParams = new JsParams();
        jsParams.addParam("result", String.valueOf(counts));
        String url = WebViewHelper.buildCallbackUrl("getUserOpenVPNTimes", jsParams, callId);
        webView.loadUrl(url);
    }


    /**
     * Works only while the CMS column PAF_TAB_SWITCH is on (default off). It opens the floating
     * window only when the permission check passes, never writes a value other than "open", and
     * sends no reply to the page.
     */
    public void setFloatBallSwitch(String params, String callId) {
        boolean pafTabSwitch = ILibBisCmsContract.Factory.getSingleInstance().isOpen(ConfigConstant.Column.PAF_TAB_SWITCH, false);

        if (pafTabSwitch) {
            ISharedPreference sharedPreference = ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "flow_name_sharepre");
            // The previous value is the fallback for the trace read below. For example, "" with no
            // overlay permission records status "off".
            String oldFWSwitch = sharedPreference.get("key_fw_switch", "");
            if (AppUtils.checkFloatingWindowPermission(webView.getActivity())) {
                ILibFlowContract.Factory.getInstance().openFloatingWindow(webView.getActivity());
                sharedPreference.put("key_fw_switch", "open");
            }
            //设置flow window window状态.
            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.SETTING_FLOW_WINDOW_SWITCH,
                    new String[]{"status", TextUtils.equals("open", sharedPreference.get("key_fw_switch", oldFWSwitch)) ? "on" : "off"});
        }
    }

    /**
     * getShuMengIdSync is called on the calling thread. The reply name getShumengID differs in
     * case from this method's name.
     */
    public void getShumengId(String params, String callId) {
        String shumengId = ILibBisAuthContract.Factory.getSingleInstance().getShuMengIdSync(context);
        JsParams jsParams = new JsParams();
        jsParams.addParam("shumengID", shumengId);
        String url = WebViewHelper.buildCallbackUrl("getShumengID", jsParams, callId);
        webView.loadUrl(url);
    }

}
