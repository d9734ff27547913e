/*
 * Reports whether the device has an active network that is connected, via ConnectivityManager.
 */
package com.seldevo.nyg.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接工具类
 */
public class NetWorkConnectionUtil {

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null NetworkInfo means no network is active and counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
