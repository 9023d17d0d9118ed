/* Part of the billing stand-in (lib.pay). */
package com.sysaren.linkme.lib.pay;

public interface PayCallBack {
    void payCallBack(boolean res);
}
