/*
 * Wraps a Twitter auth client for one activity: a click starts authorization with the caller's
 * callback, and the activity must forward its onActivityResult here so the result reaches that
 * callback.
 */
package com.global.sdk.util;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * twitter 授权登录
 */
public class TwitterLoginUtils {
    private final Activity mActivity;
    private final TwitterAuthClient mTwitterAuthClient;

    public TwitterLoginUtils(Activity activity) {
        mActivity = activity;
        mTwitterAuthClient = new TwitterAuthClient();
    }

    /**
     * Starts the authorization; the result arrives through onActivityResult.
     */
    public void setOnLoginByTwitterClick(Callback<TwitterSession> callback) {
        mTwitterAuthClient.authorize(mActivity, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes belong to other flows and are left alone.
        if (requestCode == mTwitterAuthClient.getRequestCode()) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
