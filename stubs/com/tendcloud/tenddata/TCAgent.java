/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which no registry serves:
 * the device id it reports is the device's ANDROID_ID.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;

public class TCAgent {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
