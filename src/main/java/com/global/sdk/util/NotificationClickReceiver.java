package com.global.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.global.sdk.GMSDK;
import com.gm88.gmutils.SDKLog;

/**
 * Tap on TimerSever's foreground notification: brings the game's activity back to the front
 * (or starts the app's launcher activity when the game activity is gone).
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationClickReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch;
        if (GMSDK.getActivity() != null) {
            // Targets the running activity's class, so that existing instance can be reordered to
            // the front.
            launch = new Intent(context, GMSDK.getActivity().getClass());
        } else {
            // Null when the package has no launcher activity; then the tap does nothing.
            launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (launch == null) {
            return;
        }
        SDKLog.d(TAG, "notification clicked, open " + launch.getComponent());
        // NEW_TASK is needed because the receiver's context is not an activity; REORDER_TO_FRONT
        // reuses an existing instance.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(launch);
    }
}
