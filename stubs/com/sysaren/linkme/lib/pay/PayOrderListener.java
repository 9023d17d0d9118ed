/* Part of the billing stand-in (lib.pay). */
package com.sysaren.linkme.lib.pay;

public interface PayOrderListener {
    void payOrderCallBack(String orderData);
}
