/*
 * Holds login and bind flags for the third-party authorization flow in one process-wide instance;
 * the values live only in memory and fall back to false and 0 when the process restarts.
 */
package com.global.sdk.util;

/**
 * 登录/绑定流程中的状态标记（只在内存中）
 */
public class EventUtils {
    private static EventUtils mInstance;

    // true: 当前第三方授权用于绑定，false: 用于登录
    private boolean bind;
    // 1 = 账号token登录
    private int gm_login_statue;
    // 3 = google授权过期 (thirdExpired)
    private int gg_login_statue;

    private EventUtils() {
    }

    /**
     * synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized EventUtils getIntance() {
        if (mInstance == null) {
            mInstance = new EventUtils();
        }
        return mInstance;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public int getGm_login_statue() {
        return gm_login_statue;
    }

    public void setGm_login_statue(int gm_login_statue) {
        this.gm_login_statue = gm_login_statue;
    }

    public int getGg_login_statue() {
        return gg_login_statue;
    }
}
