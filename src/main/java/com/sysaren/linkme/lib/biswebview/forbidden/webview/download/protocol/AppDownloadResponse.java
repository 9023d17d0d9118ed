package com.sysaren.linkme.lib.biswebview.forbidden.webview.download.protocol;

import com.sysaren.linkme.lib.bisnet.PAResponse;

/**
 * 应用下载的返回
 */
public class AppDownloadResponse extends PAResponse {
}
