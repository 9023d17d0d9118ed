/*
 * Null-or-empty check; a string of spaces is not empty.
 */
package com.sysaren.linkme.immutable.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
