/*
 * Stand-in for the app's sign-in module (lib.bisauth), which is not rebuilt here: nobody is signed
 * in until a run or test sets Factory.userData (and, for profile facts, Factory.userInfo).
 */
package com.sysaren.linkme.lib.bisauth;

import android.content.Context;

import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.lib.bisauth.entity.UserData;
import com.sysaren.linkme.lib.bisauth.entity.UserInfo;

public interface ILibBisAuthContract {

    String getOpenId();

    UserData getUserData();

    UserInfo getUserInfo();

    String getJSessionId();

    String getMobile();

    String getShuMengIdSync(Context context);

    boolean isLogin();

    class Factory {
        /** The signed-in user's session; null while nobody is signed in. */
        public static UserData userData;
        /** The signed-in user's profile. */
        public static UserInfo userInfo;

        private static final ILibBisAuthContract INSTANCE = new ILibBisAuthContract() {
            @Override
            public String getOpenId() {
                return userData == null ? null : userData.openid;
            }

            @Override
            public UserData getUserData() {
                return userData;
            }

            @Override
            public UserInfo getUserInfo() {
                return userInfo;
            }

            @Override
            public String getJSessionId() {
                return userData == null ? null : userData.jsessionid;
            }

            @Override
            public String getMobile() {
                return userInfo == null ? null : userInfo.mobile;
            }

            @Override
            public String getShuMengIdSync(Context context) {
                return DeviceUtil.getDeviceId(context);
            }

            @Override
            public boolean isLogin() {
                return userData != null && userData.jsessionid != null && !userData.jsessionid.isEmpty();
            }
        };

        public static ILibBisAuthContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
