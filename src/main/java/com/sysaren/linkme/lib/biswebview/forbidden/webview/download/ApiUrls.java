/*
 * Builds server endpoint URLs by appending fixed paths to a base URL, which switches to a test
 * host whenever Environment.isStg() reports staging.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download;

import com.sysaren.linkme.immutable.Environment;

public class ApiUrls {
    protected static String getBaseUrl() {
        return Environment.isStg() ?
                "http://test-api.example:31080/op/rest" :
                "https://api.example/op/rest";
    }

    public static String getSignatureListUrl() {
        return getBaseUrl() + "/uclogin/vpn/signaturelist";
    }

    public static String getSaveDownloadRecordUrl() {
        return getBaseUrl() + "/uclogin/saveDownloadAppUserRecord";
    }
}
