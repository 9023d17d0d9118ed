/*
 * Lists the payment apps a page can launch, each with a display name that launchPay puts into its
 * not-installed message.
 */
package com.sysaren.linkme.lib.biswebview.entity;

/**
 * Description: 支付类型
 */
public enum PayType {
    WX("微信"),
    QQ("QQ"),
    ALIPAY("支付宝"),
    ALIPAY_QR_CODE("支付宝"),
    OTHER("其他应用");

    String value;

    PayType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
