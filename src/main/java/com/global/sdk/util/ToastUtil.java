/*
 * Shows a short toast from any thread by posting it to the main looper; a null context or message
 * is ignored.
 */
package com.global.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 调试提示, 可在任意线程调用
 */
public class ToastUtil {
    /**
     * Bound to the main looper, so posted toasts run on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void toast(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
