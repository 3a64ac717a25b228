// Stand-in for the Facebook login manager: starts "stub.facebook.LOGIN" for result 64206 and reads the answer the run hands back.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Login that opens no Facebook screen: it starts an intent with its own action and builds the
 * token from the extras handed back.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "stub.facebook.LOGIN";
    static final String APPLICATION_ID = "stub-app";
    /**
     * 60 × 24 × 60 × 60 × 1000 = 5,184,000,000 ms, so each token made here expires 60 days after
     * login.
     */
    static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static final LoginManager instance = new LoginManager();
    // permissions asked for by the last login
    private Set<String> requestedPermissions = new LinkedHashSet<>();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Answer (data extras): "error" -> onError; RESULT_OK with "user_id" and "token" -> onSuccess and the
     * token becomes current; RESULT_OK without them -> onError; anything else -> onCancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerResultHandler(CallbackManager.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.getStringExtra("error") != null) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK) {
                String userId = data == null ? null : data.getStringExtra("user_id");
                String token = data == null ? null : data.getStringExtra("token");
                if (userId == null || token == null) {
                    callback.onError(new FacebookException("Login result has no user_id/token"));
                    return;
                }
                // The application id is always the fixed "stub-app", not the app's own id.
                AccessToken accessToken = new AccessToken(token, APPLICATION_ID, userId,
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                AccessToken.setCurrentAccessToken(accessToken);
                // Granted permissions are a copy of those last requested, not what a user
                // approved.
                callback.onSuccess(new LoginResult(accessToken, new LinkedHashSet<>(requestedPermissions)));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        requestedPermissions = new LinkedHashSet<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
