package com.global.sdk.listenner;

/**
 * Result of an SDK call that answers with a text.
 */
public interface GlobalCallback {
    /**
     * Receives the result text. onFailed receives the error text.
     */
    void onSuccess(String message);

    void onFailed(String errorMsg);
}
