/*
 * Receives a request's status and parsed response, null on failure.
 */
package com.sysaren.linkme.lib.net;

public interface IRequestCallBack<T> {
    void onResponse(BaseStatus status, T response);
}
