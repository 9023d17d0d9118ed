/*
 * Describes a POST request to the share word-list address from WebUrls, with one groupId field,
 * and names ShareWordListResponse as the type handed to the callback.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.js.share;

import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.biswebview.WebUrls;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class ShareWordListRequest extends PARequest<ShareWordListResponse> {


    public ShareWordListRequest(IRequestCallBack<ShareWordListResponse> cb) {
        super(ShareWordListResponse.class, cb);
    }

    /**
     * Null until the caller assigns it.
     */
    @RequestParameter()
    public String groupId;

    @Override
    protected String getReqUrl() {
        return WebUrls.getShareWordlistUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
