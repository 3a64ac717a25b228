/*
 * Answers whether the Facebook app is installed by asking the PackageManager for its package info;
 * a missing package surfaces as NameNotFoundException and maps to false.
 */
package com.global.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查第三方应用是否已安装
 */
public class CheckApkExist {
    private static final String FACEBOOK_PKG_NAME = "com.facebook.katana";

    /**
     * True when the Facebook app is installed on this device.
     */
    public static boolean checkFacebookExist(Context context) {
        return isInstalled(context, FACEBOOK_PKG_NAME);
    }

    private static boolean isInstalled(Context context, String packageName) {
        // A null context or a null or empty package name returns false before any lookup is made.
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
