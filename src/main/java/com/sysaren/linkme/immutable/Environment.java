package com.sysaren.linkme.immutable;

/**
 * Which server environment the app talks to: staging when the system property
 * {@code linkme.env} is {@code stg}, production otherwise.
 */
public class Environment {

    /**
     * Any other value, or no property at all, means production.
     */
    public static boolean isStg() {
        return "stg".equals(System.getProperty("linkme.env"));
    }
}
