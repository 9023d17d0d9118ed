/*
 * Response type for the apk signature request; its nested data payload class declares no fields.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download.protocol;

import com.sysaren.linkme.lib.bisnet.PAResponse;

import java.io.Serializable;

/**
 * 应用市场应用apk签名的返回
 */
public class ApkSignatureResponse extends PAResponse {

    public ApkSignatureData data;

    public class ApkSignatureData implements Serializable {

    }
}
