/*
 * Hashes text to a 32-character lower-case hex MD5, logging and returning an empty string on
 * failure, including null text.
 */
package com.jaltevia.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * The lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two digits, a negative one as its unsigned value: -1 gives ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogHelper.exceptionOut("MD5Util-md5Hex:" + e.toString());
            return "";
        }
    }
}
