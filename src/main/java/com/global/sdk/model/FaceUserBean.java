package com.global.sdk.model;

/**
 * The Facebook sign-in kept for the login/bind request: access token, application id, user id.
 */
public class FaceUserBean {

    /**
     * Any of the three may be null; doFacebookLogin sends null ones as empty text.
     */
    private String token;
    private String appid;
    private String uid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
