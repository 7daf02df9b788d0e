/*
 * Hashes text into a 32-character lower-case hex string.
 */
package com.sytenix.jade.Api.ApiUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {
    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String compile(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // The bytes are signed, but %02x prints a Byte as its unsigned two-digit value, so
                // -1 prints as "ff".
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
