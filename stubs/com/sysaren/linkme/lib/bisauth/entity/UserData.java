/* Part of the sign-in stand-in (lib.bisauth): the signed-in user's session. */
package com.sysaren.linkme.lib.bisauth.entity;

public class UserData {
    public String userNum;
    public String openid;
    public String jsessionid;
}
