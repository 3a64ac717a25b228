package com.global.sdk.listenner;

/**
 * Result of an HttpProxy request, delivered on the main thread. Override only what you need.
 */
public class HttpRequestCallback {

    /** 2xx reply whose "status" is true or absent: the raw body. */
    public void onSuccess(String result) {
    }

    /** After onSuccess, the body parsed into the class given to the request (when one was given). */
    public void onSuccessObj(Object obj) {
    }

    /** The server answered "status":false: its errortext. */
    public void onFail(String error) {
    }

    /** I/O error, timeout or non-2xx reply. Treated as a failure unless overridden. */
    public void onError(String message) {
        // Transport errors fall through to onFail, so a callback that overrides only onFail still
        // sees them.
        onFail(message);
    }
}
