package com.seldevo.nyg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * 按格式格式化时间
     *
     * @param millis  毫秒
     * @param pattern 格式
     */
    public static String format(long millis, String pattern) {
        // A new SimpleDateFormat per call, so no formatter is shared between threads. It uses the
        // default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
