/*
 * Exercises the share panel, the header's popup menus and the pages a page can start, using
 * PageTestBase to open the screen and send bridge calls through call(). Each test opens PAGE and
 * then drives the page fragment or its header. Driving the header means setting a code on the
 * right button and clicking it. The test then checks one of three things: the latest dialog's
 * texts, the latest popup window, or the url extra of the next started activity. The base class
 * resets the tracking records and CMS items before each test, so a CMS item put in one test
 * affects only that test.
 */
package com.sysaren.linkme.lib.biswebview;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing, the header's popup menus and the other pages a page opens. */
public class MenusAndPagesTest extends PageTestBase {

    /**
     * Sets a code and an optional description on the header's right button, clicks it, and returns
     * the popup that the click showed, taken from Robolectric's application shadow. Calling it
     * again after changing config builds the menu anew.
     */
    private PopupWindow headerMenu(int code, String desc) {
        fragment().setHeaderRightResource(code, desc);
        header().getRightView().performClick();
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * True only when a dialog has been shown and some TextView in its decor view contains the
     * text. The match is by substring, so a JSON fragment or a two-line value is enough.
     * PageLauncher.find does the view walk.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && PageLauncher.find(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView(), TextView.class).stream().anyMatch(v -> v.getText().toString().contains(text));
    }

    /**
     * Takes the next recorded activity start and returns its "param_url" extra, or null when
     * nothing was started. Each call consumes one intent, so successive checks see successive
     * starts.
     */
    private String startedUrl() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("param_url");
    }

    @Test
    public void pageAndHeaderSharesShowTheSharePanel() {
        open(PAGE);
        // The JSON sent with opAppShare is expected to appear word for word in the share dialog.
        call("opAppShare", "{\"title\":\"Invite\"}");
        assertTrue(dialogShows("{\"title\":\"Invite\"}"));

        // Code -2 without a description shows a share panel with the page url on two lines and
        // writes the "WIFI_SHARE ok" tracking record.
        fragment().setHeaderRightResource(-2);
        header().getRightView().performClick();
        assertTrue(dialogShows(PAGE + "\n" + PAGE));
        assertTrue(ILibTrackingContract.Factory.records.contains("WIFI_SHARE ok"));

        // After wxShare the right button is INVISIBLE: it is hidden but still takes its space.
        fragment().wxShare("desc");
        assertEquals(View.INVISIBLE, header().getRightView().getVisibility());
    }

    @Test
    public void sdkShareFetchesTheShareWordsForWhiteListedPages() throws Exception {
        open(PAGE);
        call("opSDKShare", "{\"shareId\":\"invite\"}");
        // The page's host is not yet on the white list, so the share call opens no dialog.
        assertNull("not white-listed", ShadowDialog.getLatestDialog());

        // Once the white list names the page's host, the share words are fetched from the
        // ApiServer off the main thread, so idleUntil waits for the dialog.
        ILibBisCmsContract.Factory.items.put(ConfigConstant.Column.COMMON_WHITE_LIST, new ConfigConstant.Item("portal.example", null));
        call("opSDKShare", "{\"shareId\":\"invite\"}");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogShows("\"title\":\"Join me\""));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_mask).getVisibility());

        // Pointing linkme.api at an unreachable local port makes the request fail. The spinner
        // mask must still end up hidden once the failure toast shows.
        System.setProperty("linkme.api", "http://127.0.0.1:1");
        call("opSDKShare", "{\"shareId\":\"invite\"}");
        idleUntil(() -> ShadowToast.showedToast("网络异常，请检查后重试"));
        assertEquals("a failed request hides the spinner", View.GONE, activity.findViewById(R.id.progress_mask).getVisibility());
    }

    @Test
    public void mainMenuShowsTheConfiguredFlowItem() {
        open(PAGE);
        // Code -4 builds the main menu. With no FLOW_MENU config the flow button is GONE. After
        // the item is added, the menu is built again and shows the item's title.
        View flow = headerMenu(-4, null).getContentView().findViewById(R.id.btn_flow_share);
        assertEquals(View.GONE, flow.getVisibility());
        ILibBisCmsContract.Factory.items.put(ConfigConstant.Column.FLOW_MENU, new ConfigConstant.Item("Flow store", "https://x.example"));
        TextView configured = headerMenu(-4, null).getContentView().findViewById(R.id.btn_flow_share);
        assertEquals(View.VISIBLE, configured.getVisibility());
        assertEquals("Flow store", configured.getText().toString());
    }

    @Test
    public void walletMenuAsksForSignInThenOpensItsPages() {
        open(PAGE);
        PopupWindow menu = headerMenu(-5, null);
        // While signed out, the help item closes the popup and starts no page.
        menu.getContentView().findViewById(R.id.btn_help_fund).performClick();
        assertFalse(menu.isShowing());
        assertNull(startedUrl());

        // After signIn() the same items start the help-center and transaction-record pages, and
        // the record item writes a tracking record.
        signIn();
        headerMenu(-5, null).getContentView().findViewById(R.id.btn_help_fund).performClick();
        assertEquals(WebUrls.getHelpCenterUrl(), startedUrl());
        headerMenu(-5, null).getContentView().findViewById(R.id.btn_query_record).performClick();
        assertEquals(WebUrls.getTransRecordUrl(), startedUrl());
        assertTrue(ILibTrackingContract.Factory.records.contains("WALLET_QUERY_TRADE "));
    }

    @Test
    public void accountMenuOffersRealNameUntilDone() {
        open(PAGE);
        // The description passed with code -6 decides the real-name button: "undo" shows it and
        // "done" hides it.
        assertEquals(View.VISIBLE, headerMenu(-6, "undo").getContentView().findViewById(R.id.btn_real_name).getVisibility());
        assertEquals(View.GONE, headerMenu(-6, "done").getContentView().findViewById(R.id.btn_real_name).getVisibility());
    }

    @Test
    public void pageOpensOtherPagesAndTheBrowser() {
        signIn();
        open(PAGE);
        // A customer-service url gets the signed-in openid appended as uid. It is joined with "&"
        // because the url already has a query, e.g. "?s=1" becomes "?s=1&uid=open-1". Other urls
        // pass unchanged, and an empty param starts nothing.
        call("opOpenNewWebView", "{\"url\":\"" + WebUrls.getKefuUrl() + "?s=1\"}");
        assertEquals(WebUrls.getKefuUrl() + "?s=1&uid=open-1", startedUrl());
        call("opOpenNewWebView", "{\"url\":\"https://portal.example/a.html\"}");
        assertEquals("https://portal.example/a.html", startedUrl());
        call("opOpenNewWebView", "");
        assertNull(startedUrl());

        // opOpenBrowser hands the url to an ACTION_VIEW intent, not to a page screen.
        call("opOpenBrowser", "{\"url\":\"https://elsewhere.test/\"}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.test/", browser.getDataString());

        fragment().onCustomerClick();
        assertEquals(WebUrls.getKefuUrlWithTitle() + "&uid=open-1", startedUrl());
        fragment().onFlowStoreClick();
        assertEquals(WebUrls.getFlowDetailUrl(), startedUrl());
        // Code -3 starts the my-service page with the "param_showtittle" flag set to true.
        fragment().setHeaderRightResource(-3);
        header().getRightView().performClick();
        Intent free = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebUrls.getMyServiceUrl(), free.getStringExtra("param_url"));
        assertTrue(free.getBooleanExtra("param_showtittle", false));
    }

    @Test
    public void registerOpensTheLoginPageAndReloadsOnReturn() {
        open(PAGE);
        // Registers an activity for the login intent so that a package-manager query for it
        // resolves. gotoRegister is then expected to start that uri, and pausing and resuming
        // afterwards must reload the page exactly once.
        Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse("login?pagesrc=reg"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = activity.getPackageName();
        info.activityInfo.name = "LoginActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(login, info);
        call("gotoRegister", "{\"source\":\"reg\"}");
        assertEquals("login?pagesrc=reg", shadowOf(activity).getNextStartedActivity().getDataString());
        controller.pause().resume();
        assertEquals(1, web().getReloadInvocations());
    }
}
