/*
 * Singleton holding the game's GMCallback and the ad callback. makeCallBack can be called from any
 * thread: it logs the code and payload, then posts a runnable to the main looper. That runnable
 * reads the current callback at run time and, when one is set, wraps the code and payload in a
 * Message for onCallBack. With no callback the event is logged and dropped, not kept for later.
 */
package com.global.sdk.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.global.sdk.ADCallBack;
import com.gm88.gmutils.SDKLog;

/**
 * Holds the game's GMCallback and the ad callback. makeCallBack hands a Message to the GMCallback
 * on the main looper, from any thread.
 */
public class CallBackManager {
    private static final String TAG = CallBackManager.class.getName();

    /**
     * volatile makes the double-checked locking in getInstance work, so other threads never see a
     * half-built instance.
     */
    private static volatile CallBackManager mInstance;

    private GMCallback mCallback;
    private ADCallBack mAdCallBack;

    public static CallBackManager getInstance() {
        if (mInstance == null) {
            synchronized (CallBackManager.class) {
                if (mInstance == null) {
                    mInstance = new CallBackManager();
                }
            }
        }
        return mInstance;
    }

    public void setCallback(GMCallback callback) {
        this.mCallback = callback;
    }

    public ADCallBack getmAdCallBack() {
        return mAdCallBack;
    }

    public void setmAdCallBack(ADCallBack adCallBack) {
        this.mAdCallBack = adCallBack;
    }

    /**
     * Sends the code with a null payload.
     */
    public static void makeCallBack(int what) {
        makeCallBack(what, null);
    }

    public static void makeCallBack(final int what, final Object obj) {
        SDKLog.d(TAG, "makeCallBack what=" + what + " obj=" + obj);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the runnable runs, not when makeCallBack is called, so
                // one set in between still receives the event.
                GMCallback callback = getInstance().mCallback;
                if (callback == null) {
                    SDKLog.e(TAG, "no callback set, dropped what=" + what);
                    return;
                }
                // 新建的 Message 不进消息队列, 回调方可以放心持有
                Message message = new Message();
                message.what = what;
                message.obj = obj;
                callback.onCallBack(message);
            }
        });
    }
}
