/*
 * Thin wrapper over one private SharedPreferences file, chosen by name at construction, for
 * reading and writing int values.
 */
package com.seldevo.nyg.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class SharedPreferencesUtils {

    private SharedPreferences sharedPreferences;

    public SharedPreferencesUtils(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        // A missing key yields defValue.
        return sharedPreferences.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        // commit writes to disk synchronously on the calling thread.
        sharedPreferences.edit().putInt(key, value).commit();
    }
}
