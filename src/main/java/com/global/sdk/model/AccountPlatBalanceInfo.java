package com.global.sdk.model;

/**
 * Reply of the platform balance request (account/balance). status and errortext are read directly
 * by the presenter; the VIP level and the coin values arrive as text.
 */
public class AccountPlatBalanceInfo {

    /**
     * These two are public and read directly; the rest are reached only through getters.
     */
    public boolean status;
    public String errortext;

    //VIP等级，数字字符串
    private String vipLevel;
    //平台币余额
    private String promote_coins;
    //平台币余额的显示文字
    private String promote_coins_text;

    /**
     * This is text: compare it numerically, since "10" sorts before "9" as a string.
     */
    public String getVipLevel() {
        return vipLevel;
    }

    public String getPromote_coins() {
        return promote_coins;
    }

    public String getPromote_coins_text() {
        return promote_coins_text;
    }
}
