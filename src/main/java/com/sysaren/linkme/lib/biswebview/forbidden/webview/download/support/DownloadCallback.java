/*
 * Contract through which a download task reports start, a 0–1 progress fraction, error, stop and
 * finish to its listener.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download.support;

public interface DownloadCallback {
    void notifyProgess(String title, float progress);

    void notifyError(String title, int error, String errorMsg);

    void notifyFinished(String id, String title, String path, long total);

    void notifyStop(String title);

    void notityStart(String fileName, String title);
}
