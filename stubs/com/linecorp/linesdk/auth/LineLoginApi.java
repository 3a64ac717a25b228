// Stand-in for LINE Login: the login Intent ("stub.line.LOGIN") and reading the answer the run hands back.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "stub.line.LOGIN";

    /** Extras "channel_id" and "scopes" (scope codes). */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("channel_id", channelId);
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope s : params.getScopes()) {
            scopes.add(s.getCode());
        }
        intent.putStringArrayListExtra("scopes", scopes);
        return intent;
    }

    /**
     * "error" extra -> INTERNAL_ERROR with that message as error data; "access_token", "user_id",
     * "display_name" -> SUCCESS; null data or none of them -> CANCEL; only some of them -> INTERNAL_ERROR.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        // The LINE SDK answers a null Intent with INTERNAL_ERROR, not CANCEL.
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("cancelled"));
        }
        String error = data.getStringExtra("error");
        if (error != null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError(error));
        }
        String token = data.getStringExtra("access_token");
        String userId = data.getStringExtra("user_id");
        String displayName = data.getStringExtra("display_name");
        if (token == null && userId == null && displayName == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("cancelled"));
        }
        if (token == null || userId == null || displayName == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("login result is missing access_token/user_id/display_name"));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(token)), new LineProfile(userId, displayName), null);
    }
}
