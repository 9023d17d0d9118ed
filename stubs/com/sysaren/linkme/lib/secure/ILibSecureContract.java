/*
 * Stand-in for the app's signature module (lib.secure), whose keys are not here: the signature is
 * the SHA-256 hex of the key type and the values.
 */
package com.sysaren.linkme.lib.secure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public interface ILibSecureContract {

    enum SingleKeyType {
        PERSONAL_AP
    }

    String getSignature(SingleKeyType keyType, String[] values);

    class Factory {
        private static final ILibSecureContract INSTANCE = new ILibSecureContract() {
            @Override
            public String getSignature(SingleKeyType keyType, String[] values) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(keyType.name().getBytes(StandardCharsets.UTF_8));
                    for (String value : values) {
                        digest.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
                    }
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest.digest()) {
                        hex.append(String.format("%02x", b));
                    }
                    return hex.toString();
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
        };

        public static ILibSecureContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
