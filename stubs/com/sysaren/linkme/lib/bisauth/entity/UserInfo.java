/* Part of the sign-in stand-in (lib.bisauth): the signed-in user's profile. */
package com.sysaren.linkme.lib.bisauth.entity;

public class UserInfo {
    public String albumurl;
    public String mobile;
    public String nickName;
}
