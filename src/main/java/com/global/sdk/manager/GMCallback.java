package com.global.sdk.manager;

import android.os.Message;

/**
 * Receives the SDK's callback codes (Message.what) and their payload (Message.obj) on the main thread.
 */
public interface GMCallback {
    /**
     * The code is in message.what and its payload, if any, in message.obj; check what before
     * casting obj.
     */
    void onCallBack(Message message);
}
