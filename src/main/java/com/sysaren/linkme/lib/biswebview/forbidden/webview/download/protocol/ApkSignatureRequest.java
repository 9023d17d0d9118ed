/*
 * Declares a POST request whose URL comes from ApiUrls.getSignatureListUrl(). The public fields
 * marked @RequestParameter are sent as its parameters. The reply is parsed as ApkSignatureResponse
 * and passed to the callback given to the constructor.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download.protocol;

import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.ApiUrls;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

/**
 * 应用市场应用apk签名的请求
 */
public class ApkSignatureRequest extends PARequest<ApkSignatureResponse> {

    //session
    @RequestParameter
    public String jsessionid;

    @RequestParameter
    public String activityName;

    /**
     * The response class is handed to PARequest so that it can build the typed reply for the
     * callback.
     */
    public ApkSignatureRequest(IRequestCallBack<ApkSignatureResponse> requestCallBack) {
        super(ApkSignatureResponse.class, requestCallBack);
    }

    @Override
    protected String getReqUrl() {
        return ApiUrls.getSignatureListUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
