/*
 * Unchecked exception that keeps its text in a public message field.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download;

public class DownloadException extends RuntimeException {
    public String message;
    DownloadException(String m) {
        message = m;
    }
}
