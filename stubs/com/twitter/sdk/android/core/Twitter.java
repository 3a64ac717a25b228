// Stand-in for Twitter Kit's entry point: keeps the configuration given to initialize.
package com.twitter.sdk.android.core;

public class Twitter {
    // the configuration from initialize (null until then)
    public static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }
}
