/*
 * Drives whole page screens through the PageTestBase helpers and checks what the activity does in
 * response. The areas covered are the url chosen from each kind of intent, window flags, progress
 * and failure views, back handling, header buttons, full screen, cookies, lifecycle notices to the
 * page, url building and the spinner. Messages sent to the page are checked through
 * RecordingWebView.loaded, which records javascript: urls without navigating.
 * urlBuildersFollowTheEnvironment is the only test that opens no screen.
 */
package com.sysaren.linkme.lib.biswebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.ApiUrls;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.ErrorBaseLayout;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.ProgressWheel;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen itself: opening, load states, back, header, full screen, cookies, restart, spinner. */
public class ScreenTest extends PageTestBase {
    private static final String OTHER = "https://portal.example/m/xk_linkme/app/other.html";

    @Test
    public void opensTheUrlOfItsExtrasItsSmallUriOrItsExMap() {
        open(PAGE);
        // The url from the extras is the first load, and mixed content is set to compatibility
        // mode.
        assertEquals(PAGE, RecordingWebView.loaded.get(0));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());

        // A VIEW intent carries the page url encoded in its "url" query parameter.
        open(ActionItemActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("linkme://web?title=T&url=" + Uri.encode(OTHER))));
        assertEquals(OTHER, web().getLastLoadedUrl());

        // Without a url extra, the "ActUrl" entry of the "ex" map gives the url.
        HashMap<String, String> ex = new HashMap<>();
        ex.put("ActUrl", PAGE + "?ex=1");
        open(ActionItemActivity.class, new Intent().putExtra("ex", ex).putExtra("title", "T"));
        assertEquals(PAGE + "?ex=1", web().getLastLoadedUrl());
        // After recreate there is still exactly one fragment, so the restored fragment is not
        // added a second time.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void thirdPartyPagesAreSecureInProductionOnly() {
        open(PAGE + "?thirdParty=1");
        // Masking with FLAG_SECURE ignores all other window flags. The thirdParty flag makes the
        // window secure while linkme.env is unset; with "stg" the flag stays clear.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        System.setProperty("linkme.env", "stg");
        open(PAGE + "?thirdParty=1");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void loadStatesShowProgressFailureAndRetryReloads() {
        open(PAGE);
        ProgressBar progress = activity.findViewById(R.id.progress_bar);
        ErrorBaseLayout error = view(ErrorBaseLayout.class);
        // Page started shows the progress bar and keeps the failure view hidden; the chrome
        // client's progress value is copied straight to the bar.
        web().getWebViewClient().onPageStarted(webView, PAGE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        web().getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, progress.getProgress());

        // A load error shows the failure view, hides the WebView and blanks the page with a
        // document.write javascript url. A later page-finished for the same url leaves the failure
        // view up.
        web().getWebViewClient().onReceivedError(webView, -2, "unreachable", PAGE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertTrue(RecordingWebView.loaded.contains("javascript:document.write(\"\")"));
        web().getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Retry reloads once and hides the failure view. The next intercepted request followed by
        // page-finished then hides the progress bar.
        activity.findViewById(R.id.tv_err_refresh).performClick();
        assertEquals(1, web().getReloadInvocations());
        assertEquals(View.GONE, error.getVisibility());
        web().getWebViewClient().shouldInterceptRequest(webView, PAGE);
        web().getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pageAbortShowsFailureAndSslErrorsCancel() {
        open(PAGE);
        loadPage(PAGE);
        // opNetworkAbort naming the current page url shows the failure view.
        call("opNetworkAbort", "{\"url\":\"" + PAGE + "\"}");
        assertEquals(View.VISIBLE, view(ErrorBaseLayout.class).getVisibility());

        boolean[] cancelled = {false};
        // Only cancel is overridden and recorded, so the assertion shows that the client cancels
        // the SSL error.
        web().getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void backWalksTheHistoryThenFinishesWithResult() {
        open(PAGE);
        loadPage(PAGE);
        loadPage(OTHER);
        // With two pages in history, the first back press goes back inside the WebView. With one
        // page left, the second press finishes the screen with RESULT_OK.
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRegisteredBackOperationGetsTheBackPressOnce() {
        open(PAGE);
        loadPage(PAGE);
        // After registerBackOperation, the next back press is answered with a _onNativeResponse
        // callback that echoes the param and call id c1 instead of finishing. The press after that
        // finishes the screen, so a registration serves one press only.
        call("registerBackOperation", "{\"url\":\"/m/xk_linkme/app/page.html\"}");
        activity.onBackPressed();
        assertEquals("javascript:_onNativeResponse(\"registerBackOperation\",'{\"url\":\"/m/xk_linkme/app/page.html\"}',\"c1\")",
                lastLoaded());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAndHeaderCanCloseTheScreen() {
        open(PAGE);
        // opBackWebView and opCloseWebView each finish the screen; each case opens a fresh screen.
        call("opBackWebView", "{}");
        assertTrue(activity.isFinishing());

        open(PAGE);
        call("opCloseWebView", "{}");
        assertTrue(activity.isFinishing());

        open(PAGE);
        loadPage(PAGE);
        loadPage(OTHER);
        // The header's back button steps the WebView back, while its close button finishes with
        // RESULT_OK whatever the history holds.
        header().getBackView().performClick();
        assertEquals(1, web().getGoBackInvocations());
        header().getmBtnLeftClose().performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void customerCareMovesBackAndFinishesAfterThreeMinutesUnlessReopened() {
        Intent intent = new Intent().putExtra(LibBisWebViewConstants.PARAM_URL, PAGE);
        open(CustomerCareActivity.class, intent);
        // Back on the customer-care screen moves the task to the back instead of finishing. The
        // screen finishes after three minutes of looper time: not at two, but by three.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(activity.isFinishing());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(activity.isFinishing());

        open(CustomerCareActivity.class, intent);
        activity.onBackPressed();
        // A new intent arriving before the timeout keeps the screen alive even after four minutes.
        controller.newIntent(new Intent());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(activity.isFinishing());

        // Sending this BusEvent finishes the screen right away.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(45, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageDrivesTheHeaderAndFullScreen() {
        open(PAGE);
        TextView right = header().getRightView();
        // opChangeNavStyle sets the right button's text and makes a click on it start a page
        // screen with the given url.
        call("opChangeNavStyle", "{\"text\":\"Rules\",\"url\":\"" + OTHER + "\"}");
        assertEquals("Rules", right.getText().toString());
        right.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OTHER, started.getStringExtra("param_url"));

        // Raw prompts without a call id. Type "0" shows a refresh button that reloads the page;
        // "-1" hides it.
        assertTrue(prompt(PAGE, "PAXKLINKME|METHOD=setHeaderRefreshBtnResource|PARAM={\"type\":\"0\"}"));
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        assertEquals(1, web().getReloadInvocations());
        assertTrue(prompt(PAGE, "PAXKLINKME|METHOD=setHeaderRefreshBtnResource|PARAM={\"type\":\"-1\"}"));
        assertEquals(View.GONE, right.getVisibility());

        // "1" hides the header and sets FLAG_FULLSCREEN; "0" shows the header again.
        call("opFullScreen", "{\"isNeedFullScreen\":\"1\"}");
        assertEquals(View.GONE, header().getVisibility());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        call("opFullScreen", "{\"isNeedFullScreen\":\"0\"}");
        assertEquals(View.VISIBLE, header().getVisibility());
    }

    @Test
    public void fullScreenVideoTakesTheScreenUntilHidden() {
        open(PAGE);
        boolean[] hidden = {false};
        View video = new View(activity);
        // Showing a custom view reveals the video container and requests landscape. Hiding it
        // calls the given callback and makes the WebView visible again.
        web().getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        web().getWebChromeClient().onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void sessionCookieGoesToOwnDomainsAndAShareThatLostItReloads() {
        signIn();
        open(PAGE);
        // When signed in, the session id is set as the wifi_jsessionid cookie for own-domain urls.
        assertTrue(CookieManager.getInstance().getCookie("https://portal.example/m").contains("wifi_jsessionid=session-1"));
        // After an app share, pausing, resuming and three seconds of looper time must lead to at
        // least one reload.
        call("opAppShare", "{\"title\":\"t\"}");
        controller.pause().resume();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(web().getReloadInvocations() > 0);
    }

    @Test
    public void restartAndSuccessTellThePage() {
        open(PAGE);
        // A full stop and restart cycle sends the onAppRestart notice to the page.
        controller.pause().stop().restart().start().resume();
        assertTrue(RecordingWebView.loaded.contains("javascript:_onNativeNotify(\"onAppRestart\")"));

        // With a connected Wi-Fi network active, a finished load ends by loading a javascript url
        // that plays the page's video.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        loadPage(PAGE);
        assertEquals("javascript:document.querySelector(\"video\").play()", lastLoaded());
    }

    @Test
    public void urlBuildersFollowTheEnvironment() {
        // With linkme.env unset the builders use the default hosts. Different builders may use
        // different hosts for the same path, e.g. flowDetail.html.
        assertEquals("https://portal.example/m/xk_linkme/app/coinPurse/release/helpCenter.html", WebUrls.getHelpCenterUrl());
        assertEquals("https://api.example/op/rest/uclogin/saveDownloadAppUserRecord", ApiUrls.getSaveDownloadRecordUrl());
        assertEquals("https://hotspot.example/w/pa_wifi/app/mianliu/control/release/flowDetail.html", WebPageUrls.getFlowDetailUrl());
        assertEquals("https://wifi.example/w/pa_wifi/app/mianliu/control/release/flowDetail.html", WebUrls.getFlowDetailUrl());
        assertEquals("https://wifi.example/page/dfp/my-service.html", WebUrls.getMyServiceUrl());
        assertTrue(WebUrls.getKefuUrlWithTitle().startsWith(WebUrls.getKefuUrl() + "?"));
        // "stg" switches the builders to test hosts with explicit ports; the base class clears the
        // property before the next test.
        System.setProperty("linkme.env", "stg");
        assertEquals("https://test-api.example:31443/pawf-op/rest/getShareWordlist", WebUrls.getShareWordlistUrl());
        assertEquals("http://test-portal.example:10080/m/xk_linkme/app/coinPurse/release/userInfo.html", WebPageUrls.getUserInfoUrl());
    }

    @Test
    public void loadingShowsTheSpinnerUntilHidden() {
        open(PAGE);
        View mask = activity.findViewById(R.id.progress_mask);
        ProgressWheel wheel = activity.findViewById(R.id.progress_circle);
        // The colour is read before loading so the check below can show that the wheel changes
        // colour within 900 ms of looper time while the mask is shown; hideLoading hides the mask
        // again.
        int before = wheel.getBarColor();
        fragment().loading("");
        assertEquals(View.VISIBLE, mask.getVisibility());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNotEquals(before, wheel.getBarColor());
        fragment().hideLoading("");
        assertEquals(View.GONE, mask.getVisibility());
    }
}
