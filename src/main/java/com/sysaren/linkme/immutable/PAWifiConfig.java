package com.sysaren.linkme.immutable;

/**
 * Wifi module settings; the environment is the one {@link Environment} reads.
 */
public class PAWifiConfig {

    /**
     * Same answer as Environment.isStg, so wifi and the rest of the app target one environment.
     */
    public static boolean isStg() {
        return Environment.isStg();
    }
}
