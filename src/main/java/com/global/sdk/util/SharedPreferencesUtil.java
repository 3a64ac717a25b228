/*
 * Wraps one private SharedPreferences file for the SDK, opened through the SDK's activity or else
 * its application. When neither exists, reads return the caller's default and writes are silently
 * dropped. Writes use apply, which returns before the disk write, except save2Int, which commits.
 */
package com.global.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.global.sdk.GMSDK;

/**
 * SDK的本地存储, 一个SharedPreferences文件
 */
public class SharedPreferencesUtil {
    private static final String SP_NAME = "gm_sdk_sp";

    private static SharedPreferences getSp() {
        Context context = GMSDK.getActivity();
        // Both contexts open the same named file of this app, so falling back to the application
        // does not change what is read.
        if (context == null) {
            context = GMSDK.getApplication();
        }
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences sp = getSp();
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void saveInt(String key, int value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            // apply updates the in-memory values at once, so a getInt right after sees the new
            // value even before it reaches disk.
            sp.edit().putInt(key, value).apply();
        }
    }

    /**
     * Same as saveInt but written at once (commit), so the value is on disk when it returns.
     */
    public static void save2Int(String key, int value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            sp.edit().putInt(key, value).commit();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = getSp();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = getSp();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }
}
