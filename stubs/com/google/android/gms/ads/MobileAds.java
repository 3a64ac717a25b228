// Stand-in for Google Mobile Ads' entry point: initialize answers the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    // how many times initialize ran
    public static volatile int initializeCount;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        initializeCount++;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
        }
    }
}
