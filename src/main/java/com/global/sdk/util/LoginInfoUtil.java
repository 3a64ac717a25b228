/*
 * Persists the last login method as an int code in SharedPreferences and translates it into two
 * string forms: a readable name and the server's login type constant. Both lookups switch over the
 * same six codes, and any other stored value, including the -1 default when nothing was saved,
 * yields "".
 */
package com.global.sdk.util;

import com.global.sdk.base.EventInfo;

/**
 * 记录最后一次登录方式
 * 0 游客, 1 google, 2 line, 3 facebook, 4 账号, 5 twitter
 */
public class LoginInfoUtil {
    private static final String SP_LAST_LOGIN_TYPE = "gm_last_login_type";

    private static final int TYPE_GUEST = 0;
    private static final int TYPE_GOOGLE = 1;
    private static final int TYPE_LINE = 2;
    private static final int TYPE_FACEBOOK = 3;
    private static final int TYPE_ACCOUNT = 4;
    private static final int TYPE_TWITTER = 5;

    public static void setLastLoginType(int type) {
        // save2Int commits synchronously, so the type is on disk as soon as this returns, even if
        // the process dies right after.
        SharedPreferencesUtil.save2Int(SP_LAST_LOGIN_TYPE, type);
    }

    private static int getLastLoginType() {
        // -1 matches no case, so an unsaved type falls to the default branch; it is also returned
        // when the SDK has no context yet.
        return SharedPreferencesUtil.getInt(SP_LAST_LOGIN_TYPE, -1);
    }

    /**
     * Name used in event names and saved with the user ("" when no login was recorded yet).
     */
    public static String getLastLoginTypeStr() {
        switch (getLastLoginType()) {
            case TYPE_GUEST:
                return "guest";
            case TYPE_GOOGLE:
                return "google";
            case TYPE_LINE:
                return "line";
            case TYPE_FACEBOOK:
                return "facebook";
            case TYPE_ACCOUNT:
                return "account";
            case TYPE_TWITTER:
                return "twitter";
            default:
                return "";
        }
    }

    /**
     * The same type in the server's naming (EventInfo.LOGIN_TYPE_*).
     */
    public static String getLastLoginServerType() {
        switch (getLastLoginType()) {
            case TYPE_GUEST:
                return EventInfo.LOGIN_TYPE_FAST;
            case TYPE_GOOGLE:
                return EventInfo.LOGIN_TYPE_GOOGLE;
            case TYPE_LINE:
                return EventInfo.LOGIN_TYPE_LINE;
            case TYPE_FACEBOOK:
                return EventInfo.LOGIN_TYPE_FACEBOOK;
            case TYPE_ACCOUNT:
                return EventInfo.LOGIN_TYPE_GM;
            case TYPE_TWITTER:
                return EventInfo.LOGIN_TYPE_TWITTER;
            default:
                return "";
        }
    }
}
