// Stand-in for Google Sign-In's entry point: reads the sign-in answer from the Intent the run hands back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Extra "status_code" (int or numeric text) -> failed with ApiException(that code); extras "id" (+ "id_token") -> signed in;
     * null data or no "id" -> failed with ApiException(12501, cancelled).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("status_code")) {
            Object code = data.getExtras().get("status_code");
            return Task.failed(new ApiException(Integer.parseInt(String.valueOf(code)), "sign-in failed"));
        }
        if (data == null || data.getStringExtra("id") == null) {
            return Task.failed(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        return Task.completed(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token")));
    }
}
