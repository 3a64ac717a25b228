// Stand-in for the Facebook share dialog: starts "stub.facebook.SHARE" (content as extras) for result 64207 and reads the answer the run hands back.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "stub.facebook.SHARE";

    private final Activity activity;
    private Intent lastIntent;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answer: "error" extra -> onError; RESULT_OK -> onSuccess with a post id made from the shown content;
     * anything else -> onCancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerResultHandler(CallbackManager.SHARE_REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.getStringExtra("error") != null) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(postIdOf()));
            } else {
                callback.onCancel();
            }
        });
    }

    private String postIdOf() {
        String text = lastIntent == null ? "" : String.valueOf(lastIntent.getStringExtra("quote"))
                + "|" + lastIntent.getStringExtra("url") + "|" + lastIntent.getIntExtra("photo_count", 0);
        // The post id is made here from the content hash and current time, not one Facebook
        // returned.
        return "post_" + Integer.toHexString(text.hashCode()) + "_" + Long.toHexString(System.currentTimeMillis());
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtras(content.toExtras());
        lastIntent = intent;
        activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
    }
}
