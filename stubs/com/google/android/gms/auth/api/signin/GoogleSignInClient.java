// Stand-in for the Google Sign-In client: the sign-in Intent (action "stub.google.SIGN_IN") and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "stub.google.SIGN_IN";
    // how many times signOut ran
    public static volatile int signOutCount;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The Intent carries the requested server client id as extra "client_id". */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("client_id", options.getServerClientId());
        return intent;
    }

    /**
     * Only counts the call; Google Sign-In also clears the stored account.
     */
    public Task<Void> signOut() {
        signOutCount++;
        return Task.completed(null);
    }
}
