package com.gm88.gmutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast from any thread. Nothing is shown without a context or a message.
 */
public class ToastHelper {
    public static void toast(final Context context, final String msg) {
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        // Posting to the main looper lets background threads call this; the context is held until
        // it runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
