/*
 * Checks a whole string against an 11-digit pattern; e.g. 13000000000 passes, 12000000000 fails.
 */
package com.seldevo.nyg.utils;

/**
 * 格式校验
 */
public class ValidateUtil {

    /**
     * 是否为手机号码(11位,1[3-9]开头)
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }
}
