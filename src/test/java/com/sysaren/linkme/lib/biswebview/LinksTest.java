/*
 * Feeds URLs to the page's link handling through follow, which returns whether native code took
 * the link over, and checks the started intent, dialog or toast. The static WebViewHelper rules
 * for app schemes and payment links are called directly. Config items in
 * ILibBisCmsContract.Factory.items change which schemes count.
 */
package com.sysaren.linkme.lib.biswebview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.WebViewHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links a page follows: phone, app pages, share protocol, payment and other apps. */
public class LinksTest extends PageTestBase {

    /**
     * Returns null once no further activity was started, and the empty-link check relies on that.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * NO_WRAP keeps line breaks out of the encoded text so it fits in a URL parameter.
     */
    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void phoneAndAppPageLinksOpenOutsideThePage() {
        open(PAGE);
        assertTrue(follow("tel:10086"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // The service page link gets jmpsrc=7 appended, while the home link passes unchanged.
        assertTrue(follow("paxklinkme://open?page=service&id=3"));
        assertEquals("paxklinkme://open?page=service&id=3&jmpsrc=7", started().getDataString());
        assertTrue(follow("paxklinkme://open?page=home"));
        assertEquals("paxklinkme://open?page=home", started().getDataString());

        // An empty link and an ordinary page link stay in the page and start nothing.
        assertFalse(follow(""));
        assertFalse(follow("https://portal.example/next.html"));
        assertNull(started());
    }

    @Test
    public void shareProtocolDecodesTitleAndUrlIntoTheSharePanel() {
        open(PAGE);
        // Title and URL are sent as Base64 parameters; the panel shows them decoded and joined by
        // a newline.
        assertTrue(follow("pawifishare://method=share&callback=cb&title=" + b64("Free wifi")
                + "&url=" + b64("https://portal.example/s") + "&shareType=1"));
        assertTrue(PageLauncher.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class)
                .stream().anyMatch(v -> v.getText().toString().equals("Free wifi\nhttps://portal.example/s")));

        ShadowDialog.reset();
        // Text that is not valid Base64 shows no panel and an empty toast.
        assertTrue(follow("pawifishare://method=share&callback=cb&title=%%%&url=%%%&shareType=1"));
        assertNull("an undecodable share shows no panel", ShadowDialog.getLatestDialog());
        assertTrue(ShadowToast.showedToast(""));
    }

    @Test
    public void paymentAndAppSchemesLaunchTheAppOrSayItIsMissing() {
        open(PAGE);
        // When no app handles the payment scheme, the link is refused with a toast.
        assertFalse(follow("weixin://wap/pay?prepay=1"));
        assertTrue(ShadowToast.showedToast("微信没有安装"));

        Intent wechat = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?prepay=1"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mm";
        info.activityInfo.name = "PayActivity";
        // Registering a resolver for the exact view intent makes the same link launch it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(wechat, info);
        assertTrue(follow("weixin://wap/pay?prepay=1"));
        assertEquals("weixin://wap/pay?prepay=1", started().getDataString());

        // An https payment link that carries an app scheme is also refused with a toast when
        // nothing resolves it.
        assertFalse(follow("https://ds.alipay.com/?from=mobilecodec&scheme=alipays%3A%2F%2Fplatformapi%2Fstartapp%3FsaId%3D10000007"));
        assertTrue(ShadowToast.showedToast("支付宝没有安装"));

        // A custom scheme gets no toast until the |-separated COMMON_WEB_OPEN_APP list names it.
        assertFalse(follow("myshop://item/1"));
        assertFalse(ShadowToast.showedToast("其他应用没有安装"));
        ILibBisCmsContract.Factory.items.put(ConfigConstant.Column.COMMON_WEB_OPEN_APP, new ConfigConstant.Item("myshop|taobao", null));
        assertFalse(follow("myshop://item/1"));
        assertTrue(ShadowToast.showedToast("其他应用没有安装"));
    }

    @Test
    public void appSchemeRules() {
        // The default config accepts this scheme; web links, text with no scheme and empty text
        // are not app schemes.
        assertTrue(WebViewHelper.isAppScheme("taobao://item"));
        assertFalse(WebViewHelper.isAppScheme("https://portal.example"));
        assertFalse(WebViewHelper.isAppScheme("no-scheme"));
        assertFalse(WebViewHelper.isAppScheme(""));
        // An empty list stops the scheme accepted above from counting as an app scheme.
        ILibBisCmsContract.Factory.items.put(ConfigConstant.Column.COMMON_WEB_OPEN_APP, new ConfigConstant.Item("", null));
        assertFalse(WebViewHelper.isAppScheme("taobao://item"));
    }

    @Test
    public void alipayLinksBecomeAlipayIntents() {
        // The expected outputs pin the exact rewrite: the web link's query moves into an intent
        // URI with the app's scheme and package, and empty input gives empty output.
        assertEquals("intent://platformapi/startapp?saId=1#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end",
                WebViewHelper.fixAlipayUrl("https://ds.alipay.com/?saId=1"));
        assertEquals("alipays&saId=1#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end",
                WebViewHelper.fixAlipayUrl("alipays://platformapi/startapp?saId=1"));
        assertEquals("", WebViewHelper.fixAlipayUrl(""));
    }
}
