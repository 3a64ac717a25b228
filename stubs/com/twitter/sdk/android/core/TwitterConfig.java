// Stand-in for Twitter Kit's configuration (context, logger, auth config, debug flag).
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    public final Context context;
    public final Logger logger;
    public final TwitterAuthConfig twitterAuthConfig;
    public final boolean debug;

    private TwitterConfig(Context context, Logger logger, TwitterAuthConfig authConfig, boolean debug) {
        this.context = context;
        this.logger = logger;
        this.twitterAuthConfig = authConfig;
        this.debug = debug;
    }

    public static class Builder {
        private final Context context;
        private Logger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder logger(Logger l) {
            logger = l;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig config) {
            authConfig = config;
            return this;
        }

        public Builder debug(boolean d) {
            debug = d;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(context, logger, authConfig, debug);
        }
    }
}
