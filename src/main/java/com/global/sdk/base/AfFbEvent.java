package com.global.sdk.base;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.global.sdk.GMSDK;
import com.gm88.gmutils.SDKLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Sends one analytics event to Facebook, AppsFlyer and Firebase. A null or empty name skips that
 * channel; nothing is sent while the SDK has no context yet.
 */
public class AfFbEvent {
    private static final String TAG = "AfFbEvent";

    /**
     * The same name to all three channels, without parameters.
     */
    public static void doEvent(String eventName) {
        doEvent(eventName, eventName, eventName, null, null, null);
    }

    /**
     * Facebook only.
     */
    public static void doEvent(String fbName, Bundle fbParams) {
        doEvent(fbName, null, null, fbParams, null, null);
    }

    /**
     * One base name, sent as "fb_"+name, "af_"+name and "fire_"+name.
     */
    public static void doEvent(String eventName, Bundle fbParams, Map<String, Object> afParams, Bundle fireParams) {
        if (eventName == null || eventName.isEmpty()) {
            return;
        }
        // A base name "level" goes out as "fb_level", "af_level" and "fire_level"; a null or empty
        // base name sends nothing to any channel.
        doEvent("fb_" + eventName, "af_" + eventName, "fire_" + eventName, fbParams, afParams, fireParams);
    }

    public static void doEvent(String fbName, String afName, String fireName,
                               Bundle fbParams, Map<String, Object> afParams, Bundle fireParams) {
        // With no context the whole event is only logged, never queued, so events fired before the
        // SDK has an activity or application are lost.
        Context context = getContext();
        if (context == null) {
            SDKLog.e(TAG, "no context, event dropped: " + fbName + "/" + afName + "/" + fireName);
            return;
        }
        // Each channel is checked on its own, so passing null for one name skips only that
        // channel.
        if (fbName != null && !fbName.isEmpty()) {
            AppEventsLogger.newLogger(context).logEvent(fbName, fbParams);
            SDKLog.d(TAG, "fb event: " + fbName);
        }
        if (afName != null && !afName.isEmpty()) {
            AppsFlyerLib.getInstance().trackEvent(context, afName, afParams);
            SDKLog.d(TAG, "af event: " + afName);
        }
        if (fireName != null && !fireName.isEmpty()) {
            FirebaseAnalytics.getInstance(context).logEvent(fireName, fireParams);
            SDKLog.d(TAG, "firebase event: " + fireName);
        }
    }

    /**
     * The current activity is preferred; the Application is the fallback before any activity is
     * set. Null when neither is set.
     */
    private static Context getContext() {
        if (GMSDK.getActivity() != null) {
            return GMSDK.getActivity();
        }
        return GMSDK.getApplication();
    }
}
