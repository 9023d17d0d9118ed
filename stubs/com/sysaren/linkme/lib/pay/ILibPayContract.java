/*
 * Stand-in for the app's billing module (lib.pay), which is not rebuilt here: nothing is ever paid.
 * Every payment answers payCallBack(false); an order's data is made from the order asked for.
 */
package com.sysaren.linkme.lib.pay;

import android.app.Activity;
import android.content.Context;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public interface ILibPayContract {

    IWXPayMgr newIWXPayMgr();

    IALiPayMgr newIALiPayMgr();

    void getPayOrderData(String jsessionid, String tranNo, String payType, PayOrderListener listener);

    interface IWXPayMgr {
        void pay(Context context, String url, String orderData, String callId, PayCallBack callBack);
    }

    interface IALiPayMgr {
        Subscription pay(Activity activity, String orderData, String callId, PayCallBack callBack);
    }

    class Factory {
        private static final ILibPayContract INSTANCE = new ILibPayContract() {
            @Override
            public IWXPayMgr newIWXPayMgr() {
                return new IWXPayMgr() {
                    @Override
                    public void pay(Context context, String url, String orderData, String callId, PayCallBack callBack) {
                        callBack.payCallBack(false);
                    }
                };
            }

            @Override
            public IALiPayMgr newIALiPayMgr() {
                return new IALiPayMgr() {
                    @Override
                    public Subscription pay(Activity activity, String orderData, String callId, final PayCallBack callBack) {
                        return Observable.just(false).subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean paid) {
                                callBack.payCallBack(paid);
                            }
                        });
                    }
                };
            }

            @Override
            public void getPayOrderData(String jsessionid, String tranNo, String payType, PayOrderListener listener) {
                listener.payOrderCallBack("{\"tranNo\":\"" + tranNo + "\",\"payType\":\"" + payType + "\"}");
            }
        };

        public static ILibPayContract getSingleInstance(Context context) {
            return INSTANCE;
        }
    }
}
