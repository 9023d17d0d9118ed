/*
 * Declares a POST request to ApiUrls.getSaveDownloadRecordUrl(). Its three @RequestParameter
 * fields carry the session id, the app id and the device id. The reply is parsed as
 * AppDownloadResponse and delivered to the callback given to the constructor.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download.protocol;

import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.ApiUrls;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

/**
 * 应用下载的请求
 */
public class AppDownloadRequest extends PARequest<AppDownloadResponse> {

    //session
    @RequestParameter
    public String jsessionid;

    //应用id
    @RequestParameter
    public String appid;

    //唯一设备id
    @RequestParameter
    public String deviceId;

    /**
     * The callback gets the outcome of the POST built from the current field values, so set the
     * fields before the request runs.
     */
    public AppDownloadRequest(IRequestCallBack<AppDownloadResponse> requestCallBack) {
        super(AppDownloadResponse.class, requestCallBack);
    }

    @Override
    protected String getReqUrl() {
        return ApiUrls.getSaveDownloadRecordUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
