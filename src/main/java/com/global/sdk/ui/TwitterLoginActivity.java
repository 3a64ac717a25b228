/*
 * Runs a Twitter login as soon as it is created and hands the outcome back to the activity that
 * started it. TwitterLoginUtils is built in onCreate with a callback, and onActivityResult
 * forwards request code 140 to it, which drives that callback. Each outcome is logged as a bind or
 * a login event depending on the EventUtils bind flag. On success the session's user name, id,
 * token and secret go back as JSON in the "twitterResult" extra with result code 333; on failure
 * the activity just finishes.
 */
package com.global.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.global.sdk.base.AfFbEvent;
import com.global.sdk.util.EventUtils;
import com.global.sdk.util.TwitterLoginUtils;
import com.gm88.gmutils.SDKLog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterLoginActivity extends Activity {
    private static final String TAG = "TwitterLoginActivity";
    private TwitterLoginUtils twitterLoginUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginByMyButton();
    }

    private void loginByMyButton() {
        twitterLoginUtils = new TwitterLoginUtils(this);
        twitterLoginUtils.setOnLoginByTwitterClick(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                if(EventUtils.getIntance().isBind()){
                    AfFbEvent.doEvent("fb_thirdBind_twitter_success",
                            "af_thirdBind_twitter_success", "fire_thirdBind_twitter_success",
                            null, null, null);
                }else {
                    AfFbEvent.doEvent("fb_thirdLogin_twitter_success",
                            "af_thirdLogin_twitter_success", "fire_thirdLogin_twitter_success",
                            null, null, null);
                }
                SDKLog.e(TAG, "twitter login success");
                TwitterSession session = result.data;
                //获取用户授权的Token
                TwitterAuthToken authToken = session.getAuthToken();
                // If any put throws JSONException, the stack trace is printed and the activity
                // neither sets a result nor finishes.
                try {
                    JSONObject twitterObj = new JSONObject();
                    twitterObj.put("userName",session.getUserName());
                    // The numeric user id is appended to an empty string so it is stored as a JSON
                    // string.
                    twitterObj.put("userID",session.getUserId()+"");
                    twitterObj.put("authToken",authToken.token);
                    twitterObj.put("authTokenSecret",authToken.secret);
                    Intent data = new Intent();
                    data.putExtra("twitterResult",twitterObj.toString());
                    setResult(333, data);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(TwitterException exception) {
                if(EventUtils.getIntance().isBind()){
                    AfFbEvent.doEvent("fb_thirdBind_twitter_failure",
                            "af_thirdBind_twitter_failure",
                            "fire_thirdBind_twitter_failure",
                            null, null, null);
                }else {
                    AfFbEvent.doEvent("fb_thirdLogin_twitter_failure",
                            "af_thirdLogin_twitter_failure", "fire_thirdLogin_twitter_failure",
                            null, null, null);
                }
                SDKLog.e(TAG, "login fail:", exception);
                // No result is set on failure, so the caller receives RESULT_CANCELED with no
                // data.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored; twitterLoginUtils is set in onCreate, which runs before
        // any result arrives.
        if (requestCode == 140) {
            SDKLog.e(TAG, "step6");
            twitterLoginUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}
