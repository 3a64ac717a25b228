package com.global.sdk.model;

/**
 * One entry of the login-method list: the code the click handling switches on, the display name,
 * its id and sort order, and the icon drawable.
 */
public class LoginItemInfo {

    private String loginCode;
    private String loginName;
    /**
     * id and sort are stored but have no getters here, so only the code, name and icon are read
     * out.
     */
    private int id;
    private int sort;
    private int icon;

    public LoginItemInfo(String loginCode, String loginName, int id, int sort, int icon) {
        this.loginCode = loginCode;
        this.loginName = loginName;
        this.id = id;
        this.sort = sort;
        this.icon = icon;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getIcon() {
        return icon;
    }
}
