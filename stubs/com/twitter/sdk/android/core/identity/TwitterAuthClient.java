// Stand-in for Twitter Kit's auth client: starts "stub.twitter.AUTHORIZE" for result 140 and reads the answer the run hands back.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String ACTION_AUTHORIZE = "stub.twitter.AUTHORIZE";
    static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /** Needs Twitter.initialize first; the Intent carries the consumer key as extra "consumer_key". */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (!Twitter.isInitialized()) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        pending = callback;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        if (Twitter.config.twitterAuthConfig != null) {
            intent.putExtra("consumer_key", Twitter.config.twitterAuthConfig.getConsumerKey());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * RESULT_OK with extras "user_name", "user_id" (number, as long or text), "token", "secret" -> success;
     * anything else -> failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK) {
            callback.failure(new TwitterException("Authorize cancelled."));
            return;
        }
        String userName = data == null ? null : data.getStringExtra("user_name");
        Object userId = data == null || data.getExtras() == null ? null : data.getExtras().get("user_id");
        String token = data == null ? null : data.getStringExtra("token");
        String secret = data == null ? null : data.getStringExtra("secret");
        if (userName == null || userId == null || token == null || secret == null) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        long id;
        try {
            id = Long.parseLong(String.valueOf(userId));
        } catch (NumberFormatException e) {
            callback.failure(new TwitterException("Authorize failed: bad user_id."));
            return;
        }
        callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret), id, userName)));
    }
}
