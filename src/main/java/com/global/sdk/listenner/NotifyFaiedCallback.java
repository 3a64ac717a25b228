package com.global.sdk.listenner;

/**
 * Called when a pay notification has failed too many times.
 */
public interface NotifyFaiedCallback {
    /**
     * Takes no arguments. It only signals that the retry limit was reached.
     */
    void enough();
}
