/*
 * Hands numeric message ids, with an optional payload, to one static GMCallback on the UI thread
 * of GMSDK's activity. Calls made while no activity is set are dropped.
 */
package com.global.sdk;

import android.os.Message;

import com.global.sdk.manager.GMCallback;

public class UserControl {
    private static final String TAG = UserControl.class.getName();

    private static GMCallback userCallBack = new GMCallback() {

        @Override
        public void onCallBack(Message msg) {
            // The switch has no cases, so every message reaches this point with no effect.
            switch (msg.what) {

            }
        }
    };



    /**
     *  在UI线程上把消息交给userCallBack处理
     * @param msgId 消息编号
     */
    public static void sendMsg(int msgId) {
        sendMsg(msgId, null);
    }

    /**
     *  在UI线程上把消息交给userCallBack处理
     * @param msgId 消息编号
     * @param msgObj 消息附带的对象
     */
    public static void sendMsg(final int msgId, final Object msgObj) {
        // Checked first so runOnUiThread is never called on a null activity; the message is then
        // lost without reaching the callback.
        if (GMSDK.getActivity() != null) {
            GMSDK.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = msgId;
                    msg.obj = msgObj;
                    userCallBack.onCallBack(msg);
                }
            });
        }
    }

}
