package com.sysaren.linkme.lib.biswebview.forbidden.webview.download;

/**
 * A url split around its path, so the path can be changed and the whole url given back as it was
 * otherwise.
 */
public class DownloadUrl {
    private final String head;
    private String path;
    private final String tail;

    public DownloadUrl(String url) {
        int authority = url.indexOf("://");
        int start = url.indexOf('/', authority < 0 ? 0 : authority + 3);
        int end = url.length();
        for (char c : new char[]{'?', '#'}) {
            int index = url.indexOf(c, authority < 0 ? 0 : authority + 3);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        if (start < 0 || start > end) {
            start = end;
        }
        head = url.substring(0, start);
        path = url.substring(start, end);
        tail = url.substring(end);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return head + path + tail;
    }
}
