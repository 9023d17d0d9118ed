/*
 * Drives the page's prompt bridge through the PageTestBase helpers and checks the javascript: URL
 * the web view loads in reply, which is kept in RecordingWebView.loaded. Each test opens PAGE and
 * sets fakes held in static Factory fields of the contracts, such as location, user info, config
 * items, flow state, tracking records and the bus. It then calls one bridge method and compares
 * lastLoaded() with the expected reply. Prompts sent from FOREIGN stand for another origin, and an
 * unchanged count of loaded URLs stands for "no reply". Preferences and shadow settings that a
 * test writes are read back by the bridge in the same activity.
 */
package com.sysaren.linkme.lib.biswebview;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisauth.entity.UserInfo;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What pages ask through the prompt bridge, and what they get back. */
public class BridgeTest extends PageTestBase {
    /**
     * Origin outside the page's own and white-listed hosts; prompts sent from it show which
     * methods refuse foreign pages.
     */
    private static final String FOREIGN = "https://elsewhere.test/page.html";

    /**
     * Builds the reply URL a bridge method produces: the method name, the JSON result inside
     * single quotes, and the call id c1 that replies to call carry.
     */
    private static String answer(String method, String json) {
        return "javascript:_onNativeResponse(\"" + method + "\",'" + json + "',\"c1\")";
    }

    /**
     * Writes one string preference with commit, which returns only after the write, so the next
     * bridge call sees the value.
     */
    private void pref(String file, String key, String value) {
        activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void bridgeCallsTheNamedMethodInBothProtocolsWithFallbacks() {
        open(PAGE);
        call("getChannelAndroid", "{}");
        // call uses the new protocol with call id c1, so the channel reply carries c1.
        assertEquals(answer("getChannelAndroid", "{\"channel\":\"linkme\"}"), lastLoaded());
        assertTrue(prompt(PAGE, "PAXKLINKME|METHOD=getChannelAndroid|PARAM={}|CALLID=a\"b"));
        // The call id goes into a double-quoted JavaScript string, so its quote comes back
        // escaped: a"b becomes "a\"b".
        assertEquals("javascript:_onNativeResponse(\"getChannelAndroid\",'{\"channel\":\"linkme\"}',\"a\\\"b\")", lastLoaded());

        // Snapshot of the loaded-URL count; a later equal count means the prompts were answered
        // with nothing.
        int before = RecordingWebView.loaded.size();
        // Without CALLID the prompt is still consumed and returns true, but getChannelAndroid
        // sends no reply.
        assertTrue(prompt(PAGE, "PAXKLINKME|METHOD=getChannelAndroid|PARAM={}"));
        assertEquals("old protocol reaches only one-argument methods", before, RecordingWebView.loaded.size());

        // A method can act on the native page instead of replying: type -2 sets the header's right
        // button to the expected label.
        assertTrue(prompt(PAGE, "PAXKLINKME|METHOD=setHeaderRefreshBtnResource|PARAM={\"type\":\"-2\"}|CALLID=9"));
        assertEquals("分享", header().getRightView().getText().toString());

        // An unknown method is consumed and ignored, while text without the PAXKLINKME prefix and
        // a null message both return false.
        assertTrue(prompt(PAGE, "PAXKLINKME|METHOD=noSuchMethod|PARAM={}|CALLID=1"));
        assertFalse(prompt(PAGE, "hello"));
        assertFalse(prompt(PAGE, null));
        // None of the prompts since the snapshot loaded a URL.
        assertEquals(before, RecordingWebView.loaded.size());
    }

    @Test
    public void deviceFactsGoToOwnDomainsOnly() {
        open(PAGE);
        // Device, position and connection facts asked for by a foreign origin get no reply, so the
        // last loaded URL is still the page itself.
        prompt(FOREIGN, "PAXKLINKME|METHOD=getDevicesInfo|PARAM={}|CALLID=c1");
        prompt(FOREIGN, "PAXKLINKME|METHOD=getPosition|PARAM={}|CALLID=c1");
        prompt(FOREIGN, "PAXKLINKME|METHOD=getConnectInfo|PARAM={}|CALLID=c1");
        assertEquals(PAGE, lastLoaded());
        call("getDevicesInfo", "{}");
        // Only the start of the reply is fixed here; UUID comes back empty.
        assertTrue(lastLoaded().startsWith("javascript:_onNativeResponse(\"getDevicesInfo\",'{\"UUID\":\"\",\"net\":"));

        call("getNetType", "{}");
        assertTrue(lastLoaded().startsWith("javascript:_onNativeResponse(\"getNetType\",'{\"type\":\""));
        // The location fake is set before asking; heading is not part of the fake and comes back
        // empty.
        ILibLocationContract.Factory.current = new Location("31.2", "121.5", "30");
        call("getPosition", "{}");
        assertEquals(answer("getPosition", "{\"latitude\":\"31.2\",\"longitude\":\"121.5\",\"accuracy\":\"30\",\"heading\":\"\"}"), lastLoaded());
        call("getConnectInfo", "{}");
        // Connection info embeds the same latitude and longitude as the position reply.
        assertTrue(lastLoaded().contains("\"latitude\":\"31.2\",\"longitude\":\"121.5\""));
        call("getShumengID", "{}");
        assertTrue(lastLoaded().startsWith("javascript:_onNativeResponse(\"getShumengID\",'{\"shumengID\":"));
    }

    @Test
    public void installedAppInfoNamesOnlyUserApps() {
        open(PAGE);
        // A package with a version name is installed in the shadow package manager so the lookup
        // finds it.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.game";
        app.versionName = "2.1";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
        call("getLocalInstalledAppInfo", "{\"packageName\":\"com.example.game\"}");
        // A found package answers isInstalled 1 with its name and version.
        assertEquals(answer("getLocalInstalledAppInfo", "{\"isInstalled\":\"1\",\"packageName\":\"com.example.game\",\"version\":\"2.1\"}"), lastLoaded());
        call("getLocalInstalledAppInfo", "{\"packageName\":\"com.example.none\"}");
        // An unknown package answers 0 with an empty name and version rather than echoing the
        // request.
        assertEquals(answer("getLocalInstalledAppInfo", "{\"isInstalled\":\"0\",\"packageName\":\"\",\"version\":\"\"}"), lastLoaded());
        call("getLocalInstalledAppInfo", "{}");
        // With no packageName the reply has no JSON argument, only the method and the call id.
        assertEquals("javascript:_onNativeResponse(\"getLocalInstalledAppInfo\",\"c1\")", lastLoaded());
    }

    @Test
    public void vpnDataAsksForThePhonePermissionFirst() {
        open(PAGE);
        // Without READ_PHONE_STATE the bridge shows a dialog, and its button leads, with the
        // permission still withheld, to the expected toast.
        call("getVPNData", "{}");
        SpecialDialogs.click(ShadowDialog.getLatestDialog(), "前往授权");
        assertTrue(ShadowToast.showedToast("您没有授予读取手机状态权限"));

        // Granting the permission on the application lets the next request pass the permission
        // check.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        int before = RecordingWebView.loaded.size();
        // Even with the permission granted, a foreign origin gets no VPN data.
        prompt(FOREIGN, "PAXKLINKME|METHOD=getVPNData|PARAM={}|CALLID=c1");
        assertEquals("not an own domain", before, RecordingWebView.loaded.size());
        call("getVPNData", "{}");
        assertTrue(lastLoaded().startsWith("javascript:_onNativeResponse(\"getVPNData\",'{\"deviceType\":\"android\""));
        // The call id still closes the reply, after the JSON.
        assertTrue(lastLoaded().endsWith("\"c1\")"));
    }

    @Test
    public void userDataGoesToOwnDomainsAndOpenDataToWhiteListedOnes() {
        // The fake supplies the mobile, nick name and album URL; userNum and openId in the
        // expected replies are expected from the signed-in session.
        signIn();
        UserInfo info = new UserInfo();
        info.mobile = "13800000000";
        info.nickName = "Ann";
        info.albumurl = "https://img.example/a.png";
        ILibBisAuthContract.Factory.userInfo = info;
        open(PAGE);
        // Foreign origins get no user data.
        prompt(FOREIGN, "PAXKLINKME|METHOD=getUserData|PARAM={}|CALLID=c1");
        assertEquals(PAGE, lastLoaded());
        call("getUserData", "{}");
        // username comes back as the text null even though nickName is set on the fake.
        assertEquals(answer("getUserData", "{\"mobile\":\"13800000000\",\"userNum\":\"u100\",\"albumurl\":\"https://img.example/a.png\",\"username\":\"null\",\"openId\":\"open-1\"}"), lastLoaded());

        int before = RecordingWebView.loaded.size();
        // An own domain alone is not enough for open data; the COMMON_WHITE_LIST config item must
        // list the page's host.
        call("getUserOpenData", "{}");
        assertEquals("not white-listed", before, RecordingWebView.loaded.size());
        // The white list is a |-separated list of hosts, and one of these two matches the page.
        ILibBisCmsContract.Factory.items.put(ConfigConstant.Column.COMMON_WHITE_LIST, new ConfigConstant.Item("x.test|portal.example", null));
        call("getUserOpenData", "{}");
        // Only the leading fields are checked; the signature value and anything after it are left
        // open.
        assertTrue(lastLoaded().startsWith("javascript:_onNativeResponse(\"getUserOpenData\",'{\"openId\":\"open-1\","
                + "\"nickName\":\"Ann\",\"photoUrl\":\"https://img.example/a.png\",\"signature\":\""));
    }

    @Test
    public void flowStateAndFloatBall() {
        open(PAGE);
        // The flow switch, the app count and the VPN open count are read from the
        // flow_name_sharepre file under these keys.
        pref("flow_name_sharepre", "key_fw_switch", "open");
        activity.getSharedPreferences("flow_name_sharepre", Context.MODE_PRIVATE).edit()
                .putInt("key_free_flow_app_counts", 12).putInt("vpn_open_count", 3).commit();
        // With the switch preference at open and this vpnState, both state queries answer 1.
        ILibFlowContract.Factory.vpnState = 20009;
        call("getFloatBallState", "{}");
        assertEquals(answer("getFloatBallState", "{\"result\":\"1\"}"), lastLoaded());
        call("getVPNState", "{}");
        assertEquals(answer("getVPNState", "{\"result\":\"1\"}"), lastLoaded());
        call("getSupportAppCounts", "{}");
        // Integer preferences come back as strings, so 12 becomes "12".
        assertEquals(answer("getSupportAppCounts", "{\"result\":\"12\"}"), lastLoaded());
        call("getUserOpenVPNTimes", "{}");
        assertEquals(answer("getUserOpenVPNTimes", "{\"result\":\"3\"}"), lastLoaded());

        // Opening the ball depends on the PAF_TAB_SWITCH config item, and without it nothing
        // opens.
        call("opOpenFloatBallState", "{}");
        assertFalse("switched off by config default", ILibFlowContract.Factory.floatingWindowOpen);
        // With the switch at 1 and no overlay permission, the bridge sends the user to the overlay
        // permission screen under request code 14.
        ILibBisCmsContract.Factory.items.put(ConfigConstant.Column.PAF_TAB_SWITCH, new ConfigConstant.Item("1", null));
        call("opOpenFloatBallState", "{}");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Returning while the permission is still missing shows the failure toast.
        activity.onActivityResult(14, 0, null);
        assertTrue(ShadowToast.showedToast("权限授予失败，无法开启悬浮窗"));
        // Once overlays are allowed the window opens at once, and a later result on 14 leaves the
        // switch preference at open.
        ShadowSettings.setCanDrawOverlays(true);
        call("opOpenFloatBallState", "{}");
        assertTrue(ILibFlowContract.Factory.floatingWindowOpen);
        activity.onActivityResult(14, 0, null);
        assertEquals("open", activity.getSharedPreferences("flow_name_sharepre", Context.MODE_PRIVATE).getString("key_fw_switch", ""));
    }

    @Test
    public void paymentsAnswerThePageUnpaid() {
        open(PAGE);
        // Both direct pay methods answer result error here.
        call("opWxPay", "{}");
        assertEquals(answer("opWxPay", "{\"result\":\"error\"}"), lastLoaded());
        call("opAliPay", "{}");
        assertEquals(answer("opAliPay", "{\"result\":\"error\"}"), lastLoaded());

        int before = RecordingWebView.loaded.size();
        // Without sign-in the JS SDK payment methods send no reply at all.
        call("wxPayJsSDK", "{\"tranNo\":\"T1\"}");
        assertEquals("no order without sign-in", before, RecordingWebView.loaded.size());
        signIn();
        // Once signed in, the JS SDK variants reply under the names opWxPay and opAliPay, not
        // under their own method names.
        call("wxPayJsSDK", "{\"tranNo\":\"T1\"}");
        assertEquals(answer("opWxPay", "{\"result\":\"error\"}"), lastLoaded());
        call("aliPayJsSDK", "{\"tranNo\":\"T2\"}");
        assertEquals(answer("opAliPay", "{\"result\":\"error\"}"), lastLoaded());
    }

    @Test
    public void copyTextGoesToTheClipboard() {
        open(PAGE);
        // The text lands as the first clip item, and the reply reports 1.
        call("opCopyText", "{\"text\":\"code-42\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(answer("opCopyText", "{\"result\":\"1\"}"), lastLoaded());
        // A missing text answers 0.
        call("opCopyText", "{}");
        assertEquals(answer("opCopyText", "{\"result\":\"0\"}"), lastLoaded());
    }

    @Test
    public void trackingKeepsPageRecordsInRangeOnly() {
        open(PAGE);
        // Loading the page records its start and its end under ACTIONS_START_PAGE and
        // ACTIONS_END_PAGE, each with the URL.
        loadPage(PAGE);
        List<String> records = ILibTrackingContract.Factory.records;
        assertTrue(records.contains("ACTIONS_START_PAGE " + PAGE));
        assertTrue(records.contains("ACTIONS_END_PAGE " + PAGE));
        // A valid action is recorded as "H5 actionId,processId,actionInfo".
        call("opTracking", "{\"actionId\":\"150001\",\"processId\":\"2\",\"actionInfo\":\"tap\"}");
        assertTrue(records.contains("H5 150001,2,tap"));
        int size = records.size();
        // An action id of 151000, a processId of -1 and a missing processId are each dropped, so
        // the record count stays the same.
        call("opTracking", "{\"actionId\":\"151000\",\"processId\":\"2\"}");
        call("opTracking", "{\"actionId\":\"150999\",\"processId\":\"-1\"}");
        call("opTracking", "{\"actionId\":\"150001\"}");
        assertEquals(size, records.size());
        // 150002_1 is kept with its properties JSON unescaped, while 149999_1 and click are
        // dropped, which leaves exactly one new record.
        call("opTrackingZhuge", "{\"eventName\":\"150002_1\",\"propertys\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        assertTrue(records.contains("zhuge 150002_1 {\"k\":\"v\"}"));
        call("opTrackingZhuge", "{\"eventName\":\"149999_1\"}");
        call("opTrackingZhuge", "{\"eventName\":\"click\"}");
        assertEquals(size + 1, records.size());
        // A load error reported to the web view client records ACTIONS_ERROR_PAGE for the failing
        // URL.
        web().getWebViewClient().onReceivedError(webView, -2, "down", PAGE);
        assertTrue(records.contains("ACTIONS_ERROR_PAGE " + PAGE));
    }

    @Test
    public void appEventsGoOnTheBusAndBusEventsReachThePage() {
        open(PAGE);
        List<Integer> sent = new ArrayList<>();
        // Subscribing to the bus singleton captures the ids of events the bridge sends; these two
        // calls send 75 and then 27, in that order.
        ILibBisBusContract.Factory.getSingleInstance().toObservable().subscribe(event -> sent.add(event.getId()));
        call("walletBalanceChanged", "{}");
        call("opBuyDurationResult", "{}");
        assertEquals(List.of(75, 27), sent);

        // Events 0 and 38 each reload the web view once, which gives two reloads.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(0, null));
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(38, null));
        assertEquals(2, web().getReloadInvocations());
        // Event 19 tells the page the network status, reported here as WWAN.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(19, null));
        assertEquals("javascript:onNetworkStatusChanged(\"WWAN\")", lastLoaded());
        // Event 37 closes the activity.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(37, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userChoosePositionIsTheManualCity() {
        open(PAGE);
        // The manual city code comes from the manualCityCode key of this preferences file.
        pref("com.sysaren.linkme.app.service", "manualCityCode", "310000");
        call("getUserChoosePosition", "{}");
        assertEquals(answer("getUserChoosePosition", "{\"cityCode\":\"310000\"}"), lastLoaded());
        // A quote in the stored value is escaped twice: JSON turns 31"00 into 31\"00, then
        // escaping for the JavaScript literal doubles the backslash, which gives 31\\"00 in the
        // reply.
        pref("com.sysaren.linkme.app.service", "manualCityCode", "31\"00");
        call("getUserChoosePosition", "{}");
        assertEquals(answer("getUserChoosePosition", "{\"cityCode\":\"31\\\\\"00\"}"), lastLoaded());
    }
}
