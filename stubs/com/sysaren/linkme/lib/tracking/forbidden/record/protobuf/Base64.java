/* Part of the analytics stand-in (lib.tracking); the decode is the real standard Base64. */
package com.sysaren.linkme.lib.tracking.forbidden.record.protobuf;

public class Base64 {

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
