/*
 * Shared instance that asks the system only for permissions still missing, found via
 * CheckPermission. When none are missing it returns true and shows no dialog; otherwise it returns
 * false and the answer arrives later in the activity's permission callback.
 */
package com.global.sdk.permission.request;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class RequestPermissions implements IRequestPermissions {
    private static RequestPermissions mInstance;

    private RequestPermissions() {
    }

    public static synchronized RequestPermissions getInstance() {
        if (mInstance == null) {
            mInstance = new RequestPermissions();
        }
        return mInstance;
    }

    /**
     * Requests the permissions not granted yet; returns true when all were already granted.
     */
    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = CheckPermission.checkPermissionDenied(activity, permissions);
        if (denied.size() == 0) {
            return true;
        }
        // With three permissions of which one is missing, only that one is requested.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        return false;
    }
}
