package com.global.sdk.permission.request;

import android.app.Activity;

/**
 * True means nothing had to be asked. False means a system request is under way.
 */
public interface IRequestPermissions {
    /**
     * Asks for the permissions; the answer arrives in onRequestPermissionsResult with requestCode.
     */
    boolean requestPermissions(Activity activity, String[] permissions, int requestCode);
}
