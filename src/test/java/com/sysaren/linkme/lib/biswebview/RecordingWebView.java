package com.sysaren.linkme.lib.biswebview;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric's WebView, keeping every url it is asked to load. A {@code javascript:} url runs in
 * the page as in a browser: it is recorded and leaves the page's url as it was.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Static and shared by all tests, so PageTestBase clears it before each one. Copy-on-write
     * means iterating while another thread adds does not throw.
     */
    public static final List<String> loaded = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        loaded.add(url);
        // A javascript: url is recorded but not passed on, so the shadow's last loaded url stays
        // the page's url.
        if (!url.startsWith("javascript:")) {
            super.loadUrl(url, headers);
        }
    }
}
