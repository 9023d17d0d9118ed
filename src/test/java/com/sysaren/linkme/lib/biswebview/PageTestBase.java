/*
 * Base class for the page screen tests. Before each test it clears the static state held by the
 * library factories and RecordingWebView, sets up external storage, and starts a new ApiServer
 * whose url goes into linkme.api. After each test it stops the server and clears that property.
 * open() builds an activity and caches its controller, activity and AppWebView, so it must run
 * before web(), header(), fragment() or view(). The other helpers call the WebView's own clients
 * and then idle the main looper, so posted work has run before a test asserts.
 */
package com.sysaren.linkme.lib.biswebview;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;

import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisauth.entity.UserData;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.widget.NavBar;
import com.sysaren.linkme.stub.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a page screen as the app does and plays the browser engine's part: page loads, bridge
 * prompts and links go through the WebView's own clients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class PageTestBase {
    /**
     * The page most tests open; call() reports every bridge message as coming from this url.
     */
    protected static final String PAGE = "https://portal.example/m/xk_linkme/app/page.html";

    protected ApiServer api;
    /**
     * Kept so tests can run lifecycle steps such as pause, resume, recreate or newIntent on the
     * last opened screen.
     */
    protected ActivityController<? extends ActionItemActivity> controller;
    protected ActionItemActivity activity;
    protected AppWebView webView;

    @Before
    public void resetWorld() throws Exception {
        // These static lists and factory fields outlive a test, so each is reset here. Otherwise
        // records left by one test could satisfy the next test's assertions.
        RecordingWebView.loaded.clear();
        ILibTrackingContract.Factory.records.clear();
        ILibBisCmsContract.Factory.items.clear();
        ILibBisAuthContract.Factory.userData = null;
        ILibBisAuthContract.Factory.userInfo = null;
        ILibLocationContract.Factory.current = null;
        ILibFlowContract.Factory.vpnState = 0;
        ILibFlowContract.Factory.floatingWindowOpen = false;
        // Clearing linkme.env makes the url builders start from their default environment in every
        // test.
        System.clearProperty("linkme.env");
        // One external storage for all tests (FileProvider keeps its roots), public folders inside it.
        Path storage = Files.createDirectories(Paths.get("target", "test-storage").toAbsolutePath());
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // A new server per test, so a test that stops it or redirects linkme.api affects only
        // itself.
        api = new ApiServer();
        System.setProperty("linkme.api", api.url());
    }

    @After
    public void stopApi() {
        api.stop();
        System.clearProperty("linkme.api");
    }

    /**
     * Opens the plain screen with the url and a fixed "Title" extra.
     */
    protected ActionItemActivity open(String url) {
        return open(ActionItemActivity.class, new Intent().putExtra(LibBisWebViewConstants.PARAM_URL, url)
                .putExtra(LibBisWebViewConstants.PARAM_TITLE, "Title"));
    }

    protected ActionItemActivity open(Class<? extends ActionItemActivity> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the fragment and WebView
        // exist by the next line. Each open() replaces all three cached fields.
        controller = Robolectric.buildActivity(screen, intent).setup();
        activity = controller.get();
        webView = PageLauncher.find(activity.getWindow().getDecorView(), AppWebView.class).get(0);
        return activity;
    }

    protected ShadowWebView web() {
        return shadowOf(webView);
    }

    /** The engine loads the page: history entry, page started, page finished. */
    protected void loadPage(String url) {
        web().pushEntryToHistory(url);
        web().getWebViewClient().onPageStarted(webView, url, null);
        web().getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    /** The page at {@code pageUrl} sends a bridge message through prompt(). */
    protected boolean prompt(String pageUrl, String message) {
        // Returns whether the chrome client took the prompt as a bridge message; the result's
        // callback is discarded.
        boolean taken = web().getWebChromeClient().onJsPrompt(webView, pageUrl, message, "",
                new JsPromptResult(result -> { }));
        idle();
        return taken;
    }

    protected void call(String method, String param) {
        // Builds the bridge message, e.g. call("opFullScreen", "{}") sends
        // "PAXKLINKME|METHOD=opFullScreen|PARAM={}|CALLID=c1". The test fails if the message is
        // not taken. Every call uses call id c1, which callback urls then echo.
        assertTrue(prompt(PAGE, "PAXKLINKME|METHOD=" + method + "|PARAM=" + param + "|CALLID=c1"));
    }

    protected boolean follow(String link) {
        // True means the app handled the link instead of the page loading it.
        boolean taken = web().getWebViewClient().shouldOverrideUrlLoading(webView, link);
        idle();
        return taken;
    }

    protected static void idle() {
        // Runs only work that is due now on the main looper. Delayed work, or work posted later
        // from other threads, needs idleUntil or idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads that posts back to the main looper. */
    protected static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds of real time, each also advancing the
        // looper clock 20 ms. If the condition never becomes true it returns quietly and leaves
        // the failure to the caller's assertion.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    protected static String lastLoaded() {
        // The most recent url handed to loadUrl, javascript: urls included; throws when nothing
        // was loaded.
        return RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1);
    }

    protected static void signIn() {
        UserData user = new UserData();
        // The openid shows up as uid in customer-service urls, and the jsessionid as the
        // wifi_jsessionid cookie.
        user.userNum = "u100";
        user.openid = "open-1";
        user.jsessionid = "session-1";
        ILibBisAuthContract.Factory.userData = user;
    }

    /** The page's own header (the screen's navigation bar comes first). */
    protected NavBar header() {
        return PageLauncher.find(activity.getWindow().getDecorView(), NavBar.class).get(1);
    }

    protected WebViewFragment fragment() {
        return (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(1560805383);
    }

    protected <T extends View> T view(Class<T> type) {
        // Returns the first view of the type in tree order and throws when none exists.
        return PageLauncher.find(activity.getWindow().getDecorView(), type).get(0);
    }
}
