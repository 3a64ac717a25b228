// Stand-in for the AppLovin SDK: records that it was initialised.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    // true once initializeSdk ran; the context it was given
    public static boolean initialized;
    public static Context initContext;

    public static void initializeSdk(Context context) {
        initContext = context;
        initialized = true;
    }
}
