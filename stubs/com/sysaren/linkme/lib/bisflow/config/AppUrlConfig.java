/*
 * Part of the traffic module stand-in (lib.bisflow): its server-given settings, empty until a run
 * or test sets them.
 */
package com.sysaren.linkme.lib.bisflow.config;

public class AppUrlConfig {
    public static String freeFlowPkgName = "";
    public static String vpnFlowFingerPrint = "";

    public static String getFreeFlowPkgName() {
        return freeFlowPkgName;
    }

    public static String getVPNFlowFingerPrint() {
        return vpnFlowFingerPrint;
    }
}
