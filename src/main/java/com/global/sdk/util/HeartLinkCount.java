/*
 * Runs a periodic heartbeat on one daemon thread: each tick sends the current counter to
 * GmHttpManager.doHeartBeat and then increments it. Starting replaces any running schedule, and
 * every entry point locks the class, so at most one executor exists at a time.
 */
package com.global.sdk.util;

import com.global.sdk.manager.GmHttpManager;
import com.gm88.gmutils.SDKLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 心跳上报: 开始后立即发一次, 之后每 60 秒一次, 每次带上累加的次数。
 */
public class HeartLinkCount {
    private static final String TAG = HeartLinkCount.class.getSimpleName();
    // 心跳间隔(秒)
    public static final int INTERVAL_SECONDS = 60;

    private static ScheduledExecutorService mExecutor;
    private static int mCount;

    /**
     * 开始心跳, count 为起始次数; 已在运行的心跳先停掉, 只保留一个。
     */
    public static synchronized void onCreateHeartbeat(int count) {
        onCancelHeartbeat();
        mCount = count;
        mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "gm-heartbeat");
                thread.setDaemon(true);
                return thread;
            }
        });
        // Initial delay 0 sends the first beat at once; started with count 5, the beats carry 5,
        // 6, 7 and so on, one every 60 seconds.
        mExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    GmHttpManager.doHeartBeat(nextCount());
                } catch (Exception e) {
                    SDKLog.e(TAG, "heartbeat error", e);
                }
            }
        }, 0, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    private static synchronized int nextCount() {
        return mCount++;
    }

    /** 停止心跳 */
    public static synchronized void onCancelHeartbeat() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }
}
