package com.global.sdk.model;

/**
 * Reply of the game url request (game/url).
 */
public class GameBean {

    //游戏下载地址
    private String down_url;

    /**
     * This is null when the reply has no down_url; nothing here defaults it.
     */
    public String getDown_url() {
        return down_url;
    }
}
