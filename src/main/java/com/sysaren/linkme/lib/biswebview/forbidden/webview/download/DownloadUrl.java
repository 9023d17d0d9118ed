package com.sysaren.linkme.lib.biswebview.forbidden.webview.download;

import android.net.Uri;

/**
 * A url whose path can be changed; the rest of the url is given back as it was.
 */
public class DownloadUrl {
    private Uri uri;

    public DownloadUrl(String url) {
        uri = Uri.parse(url);
    }

    public String getPath() {
        return uri.getEncodedPath();
    }

    public void setPath(String path) {
        // The path must already be encoded; scheme, host, query and fragment are kept.
        uri = uri.buildUpon().encodedPath(path).build();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
