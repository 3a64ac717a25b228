// Stand-in for Firebase's instance id: one id and push token, made on first use and kept.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    // the instance id and push token (null until first asked for); a run may read them
    public static volatile String id;
    public static volatile String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        // Made locally; Firebase gets the token from its servers.
        if (token == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            token = id + ":APA91b" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        }
        return Task.completed(new InstanceIdResult(id, token));
    }
}
