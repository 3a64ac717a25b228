// Stand-in for Naver Cafe (Glink): records the init values and each startHome call.
package com.naver.glink.android.sdk;

import android.app.Activity;

public class Glink {
    // values given to init; how many times startHome ran
    public static String clientId;
    public static String clientSecret;
    public static int cafeId;
    public static boolean initialized;
    public static int startHomeCount;

    public static void init(Activity activity, String id, String secret, int cafe) {
        clientId = id;
        clientSecret = secret;
        cafeId = cafe;
        initialized = true;
    }

    /**
     * Only counts; Naver Cafe opens its home screen here.
     */
    public static void startHome(Activity activity) {
        startHomeCount++;
    }
}
