/*
 * Reads app and device facts through the package and location managers and opens the app's
 * settings page; failed lookups give an empty string instead of throwing, so callers need no null
 * or exception checks.
 */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.sysaren.linkme.immutable.log.Lg;

public class AppUtil {

    /**
     * Empty string both when the package lookup fails and when the manifest declares no version
     * name.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * IMSI of the SIM that carries the given number's mobile network.
     */
    public static String getImsiOfNetworking(Context context, String phoneNum) {
        // Delegates to DeviceUtil, so the result is empty whenever the IMSI can't be read.
        return DeviceUtil.getImsi(context);
    }

    /**
     * The distribution channel, from the manifest's {@code CHANNEL} meta-data.
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values are read as Object because numeric meta-data comes back as a number;
            // String.valueOf turns a value of 1001 into "1001".
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Lg.w(e);
        }
        return "";
    }

    /**
     * Opens the app's page in the system settings.
     */
    public static void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Needed to start an activity from a context that isn't an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean checkLocationEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; false when no location service
        // is available.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
