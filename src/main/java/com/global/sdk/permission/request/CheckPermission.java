/*
 * Checks each requested permission against what the app holds and returns the missing ones in
 * input order; a null array gives an empty list, the same answer as all granted.
 */
package com.global.sdk.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {

    /**
     * The permissions of the list that are not granted yet (empty when all are).
     */
    public static List<String> checkPermissionDenied(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions == null) {
            return denied;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
