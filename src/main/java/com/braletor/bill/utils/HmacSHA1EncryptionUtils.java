package com.braletor.bill.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters for the real-name (login validation) service.
 */
public class HmacSHA1EncryptionUtils {
    private static final String MAC_NAME = "HmacSHA1";

    /**
     * HMAC-SHA1 of the UTF-8 text under the UTF-8 key, as lowercase hex (40 characters).
     */
    public static String HmacSHA1Encrypt(String text, String key) throws Exception {
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), MAC_NAME));
        byte[] digest = mac.doFinal(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
