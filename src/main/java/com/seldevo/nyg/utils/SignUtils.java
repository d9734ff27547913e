/*
 * Builds a query string from request parameters sorted by key and appends an MD5 signature over
 * that string plus APP_KEY.
 */
package com.seldevo.nyg.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名
 */
public class SignUtils {

    private static final String APP_KEY = "seldevo_mall";

    /**
     * @return 新的参数集合
     */
    public static Map<String, Object> getParameters() {
        // A TreeMap keeps keys sorted and rejects null keys.
        return new TreeMap<String, Object>();
    }

    /**
     * 生成带签名的请求参数,以"?"开头,参数值不做URL编码
     * sign = MD5(按参数名排序的 key=value&... + APP_KEY)
     */
    public static String createEncryptionParam(Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        // Copying into a TreeMap sorts any Map; e.g. {b=2, a=1} gives a=1&b=2&, signed over that
        // text plus APP_KEY, giving ?a=1&b=2&sign=<hex>.
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            query.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        String sign = MD5Utils.MD5(query + APP_KEY);
        return "?" + query + "sign=" + sign;
    }
}
