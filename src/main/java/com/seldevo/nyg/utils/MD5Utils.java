/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as lowercase hex.
 */
package com.seldevo.nyg.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Utils {

    /**
     * @return 32位小写MD5
     */
    public static String MD5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // & 0xff maps a signed byte to 0-255, so -1 becomes ff, not ffffffff.
                String hex = Integer.toHexString(b & 0xff);
                // Pads single digits, e.g. 0x0a becomes 0a, keeping the output at 32 characters.
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this is not expected to
            // happen.
            throw new RuntimeException(e);
        }
    }
}
