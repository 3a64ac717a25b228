package com.global.sdk.permission.requestresult;

import android.app.Activity;

/**
 * Takes the arrays from onRequestPermissionsResult. False also covers an interrupted request.
 */
public interface IRequestPermissionsResult {
    /**
     * True when every requested permission was granted.
     */
    boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults);
}
