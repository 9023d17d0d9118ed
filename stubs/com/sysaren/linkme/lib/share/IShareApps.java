/* Part of the share stand-in (lib.share): the share panel. */
package com.sysaren.linkme.lib.share;

public interface IShareApps {
    void display();

    void setShareMsg(String title, String url);
}
