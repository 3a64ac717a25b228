/*
 * Shared instance that reads a permission answer: it returns true only when each entry of
 * grantResults is granted. When a permission was denied and the system will no longer show a
 * rationale for it, it also opens this app's details page in system settings.
 */
package com.global.sdk.permission.requestresult;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * 权限结果处理: 被永久拒绝(不再询问)时跳转到应用设置页
 */
public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {
    private static RequestPermissionsResultSetApp mInstance;

    private RequestPermissionsResultSetApp() {
    }

    public static synchronized RequestPermissionsResultSetApp getInstance() {
        if (mInstance == null) {
            mInstance = new RequestPermissionsResultSetApp();
        }
        return mInstance;
    }

    @Override
    public boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        // 空结果表示请求被中断, 按取消处理
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            return false;
        }
        boolean allGranted = true;
        boolean neverAskAgain = false;
        // Results and names are matched by index, as the system delivers them.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                // The bounds check keeps a grantResults array longer than permissions from
                // indexing past its end; such extra denials still clear allGranted.
                if (i < permissions.length
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        // Example: camera granted, storage denied with "don't ask again": settings opens and false
        // is returned.
        if (!allGranted && neverAskAgain) {
            startAppSettings(activity);
        }
        return allGranted;
    }

    private void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
