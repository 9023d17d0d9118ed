/*
 * Runs one page screen under Robolectric as a JUnit test and prints what ends up on it, so a page
 * can be inspected without writing assertions. launch() first starts a local ApiServer and points
 * linkme.api at it. It then builds ActionItemActivity or CustomerCareActivity from the page.*
 * system properties. Next it plays the engine's part: a history entry, page started and finished,
 * each link through shouldOverrideUrlLoading and each message through onJsPrompt. After idling it
 * prints the header title, view visibilities, loaded urls, started intents, toasts and dialog
 * texts. The static find() is also used by the other test classes.
 */
package com.sysaren.linkme.lib.biswebview;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.ErrorBaseLayout;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.LocationErrorLayout;
import com.sysaren.linkme.lib.widget.NavBar;
import com.sysaren.linkme.stub.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one web page screen under Robolectric, its host, and prints what the screen holds.
 * Settings (system properties): page.url, page.title, page.screen (action or care), page.calls and
 * page.links (several separated by ";;"): the bridge messages a page sends through prompt() and the
 * links it follows. README shows the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageLauncher {

    @Test
    public void launch() throws Exception {
        ApiServer api = new ApiServer();
        System.setProperty("linkme.api", api.url());
        String url = System.getProperty("page.url", "https://portal.example/m/xk_linkme/app/index.html");
        // Only the exact value "care" selects CustomerCareActivity; an unset or any other value
        // opens the plain screen.
        boolean care = "care".equals(System.getProperty("page.screen"));
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(LibBisWebViewConstants.PARAM_URL, url)
                .putExtra(LibBisWebViewConstants.PARAM_TITLE, System.getProperty("page.title", ""));
        Class<? extends ActionItemActivity> screen = care ? CustomerCareActivity.class : ActionItemActivity.class;
        ActionItemActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The first AppWebView in tree order is taken as the page's view.
        AppWebView webView = find(activity.getWindow().getDecorView(), AppWebView.class).get(0);
        ShadowWebView shadow = shadowOf(webView);
        // The history entry comes first, then page started, then page finished;
        // PageTestBase.loadPage uses the same order.
        shadow.pushEntryToHistory(url);
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        shadow.getWebViewClient().onPageFinished(webView, url);
        for (String link : split("page.links")) {
            // A true result means the app handled the link itself rather than letting the page
            // load it.
            boolean taken = shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link);
            System.out.println("link " + link + (taken ? " taken by the app" : " left to the page"));
        }
        for (String message : split("page.calls")) {
            // The prompt result's callback is ignored; only the message's effects on the screen
            // are observed.
            shadow.getWebChromeClient().onJsPrompt(webView, url, message, "", new JsPromptResult(result -> { }));
        }
        // Twenty rounds of 100 ms looper time plus 50 ms of real sleep give background requests
        // about one second of wall time and two seconds of posted time. The final idle then runs
        // whatever is due.
        for (int i = 0; i < 20; i++) {
            shadowOf(activity.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(activity.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        TextView title = headerTitle(root);
        System.out.println("== screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("header title: " + (title == null ? "" : title.getText()));
        System.out.println("page view shown: " + (webView.getVisibility() == View.VISIBLE));
        System.out.println("failure view shown: " + shown(find(root, ErrorBaseLayout.class)));
        System.out.println("location-error view shown: " + shown(find(root, LocationErrorLayout.class)));
        for (String loaded : RecordingWebView.loaded) {
            System.out.println("loaded: " + loaded);
        }
        // Drains every recorded activity start, printing each as a uri string.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
             started = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("started: " + started.toUri(0));
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toasts: " + ShadowToast.shownToastCount() + ", latest: " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        api.stop();
    }

    /**
     * Returns the title view of the first visible NavBar in tree order, or null when none is
     * visible.
     */
    private static TextView headerTitle(View root) {
        for (NavBar bar : find(root, NavBar.class)) {
            if (bar.getVisibility() == View.VISIBLE) {
                return bar.getTitleView();
            }
        }
        return null;
    }

    /**
     * Only the first match is checked, and an empty list counts as not shown.
     */
    private static boolean shown(List<? extends View> views) {
        return !views.isEmpty() && views.get(0).getVisibility() == View.VISIBLE;
    }

    /**
     * Collects the texts of visible, non-empty TextViews in tree order.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * An unset or empty property gives no entries. Otherwise the value is split on ";;", e.g.
     * "a;;b" gives "a" and "b".
     */
    private static String[] split(String property) {
        String value = System.getProperty(property, "");
        return value.isEmpty() ? new String[0] : value.split(";;");
    }

    /**
     * Depth-first walk, parent before children, that returns every view of the type, the root
     * included. Callers depend on this order, e.g. header() takes the second NavBar.
     */
    static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // A WebView is a ViewGroup, but the walk does not enter it, so nothing inside a WebView is
        // ever returned.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
