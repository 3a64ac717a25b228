/*
 * Plain Serializable record of one logged-in account. Every field has a setter, and all but sid
 * and close_type have a getter, so those two can be set but never read back through this class.
 * Nothing is checked on set: null and empty strings are stored as given.
 */
package com.gm.wzsgdcz.sdk.model;

import java.io.Serializable;

/**
 * A logged-in SDK account, as the login reply gives it. Saved by FileUserInfoManager.
 */
public class User implements Serializable {
    /**
     * Pinned at 1 so a saved User still deserializes after compatible changes to the class.
     * Changing the value makes copies saved earlier fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String token;
    private String nickname;
    // 头像 (登录返回的 face)
    private String sid;
    // 最后登录时间, 毫秒数的文本
    private String lastTime;
    private String loginType;
    private String accountName;
    private String close_type;
    /**
     * False until setPaid(true) is called, including for a User built from a reply that never sets
     * it.
     */
    private boolean paid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setClose_type(String close_type) {
        this.close_type = close_type;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
