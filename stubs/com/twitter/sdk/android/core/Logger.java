// Stand-in for Twitter Kit's logger interface.
package com.twitter.sdk.android.core;

public interface Logger {
    void log(int priority, String tag, String message);
}
