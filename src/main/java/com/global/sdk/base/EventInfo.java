/*
 * Constant strings for event tracking: two event types ("click" and "whole"), event names for
 * screen-long and button-click events on the login, visitor login, character creation, game-ready,
 * main interface and customer service screens, login-type strings, ad-tracking event names, and
 * storage keys. The SP_ keys ending in the game id are built once, during class initialization,
 * from Config.getInstance().getGameId(). A later change to the game id therefore does not change
 * keys that were already built.
 */
package com.global.sdk.base;

/**
 * 用来放事件的参数
 */
public class EventInfo {
    //事件类型 点击事件
    public static final String TYPE_CLICK="click";
    //事件类型 全程事件
    public static final String TYPE_WHOLE="whole";

    //normal
    public static final String NORMAL_LOGIN_WHOLE="NORMAL_LOGIN_WHOLE";//登入页全程
    /**
     * Click events on the normal login page: one name per sign-in button, plus the customer
     * service button.
     */
    public static final String NORMAL_LOGIN_VISITOR_LOGIN_BUTTON="NORMAL_LOGIN_VISITOR_LOGIN_BUTTON";//一般用户登入页点击visitor仪表板
    public static final String NORMAL_LOGIN_FACEBOOK_LOGIN_BUTTON="NORMAL_LOGIN_FACEBOOK_LOGIN_BUTTON";//一般用户登入页点击facebook登入
    public static final String NORMAL_LOGIN_LINE_LOGIN_BUTTON="NORMAL_LOGIN_LINE_LOGIN_BUTTON";//一般用户登入页点击line登入
    public static final String NORMAL_LOGIN_GOOGLE_LOGIN_BUTTON="NORMAL_LOGIN_GOOGLE_LOGIN_BUTTON";//一般用户登入页点击google登入
    public static final String NORMAL_LOGIN_TWITTER_LOGIN_BUTTON="NORMAL_LOGIN_TWITTER_LOGIN_BUTTON";//一般用户登入页点击twitter登入
    public static final String NORMAL_LOGIN_CS_BUTTON="NORMAL_LOGIN_CS_BUTTON";//一般用户登入页点击客服按钮

    /**
     * The visitor login page has its own screen-long event and two click events, one for each of
     * its buttons.
     */
    public static final String VISITOR_LOGIN_WHOLE="VISITOR_LOGIN_WHOLE";//访客登入页全程
    public static final String VISITOR_LOGIN_VISITOR_VISIT_BUTTON="VISITOR_LOGIN_VISITOR_VISIT_BUTTON";//访客登入页点击访客访问
    public static final String VISITOR_LOGIN_CANCEL_BUTTON="VISITOR_LOGIN_CANCEL_BUTTON";//访客登入页点击取消

    public static final String CREATA_CHARACTER_WHOLE="CREATA_CHARACTER_WHOLE";//创建角色页全程

    public static final String GAME_DOREADY_WHOLE="GAME_DOREADY_WHOLE";//游戏doReady 全程

    public static final String GAME_MAIN_INTERFACE_WHOLE="GAME_MAIN_INTERFACE_WHOLE";//主界面全程

    public static final String CS_WHOLE="CS_WHOLE";//客服页面全程
    public static final String CS_MESSENGER_BUTTON="CS_MESSENGER_BUTTON";//消息按钮
    public static final String CS_LEAVE_MESSAGE_BUTTON="CS_LEAVE_MESSAGE_BUTTON";//留言按钮
    public static final String CS_EMAIL_BUTTON="CS_EMAIL_BUTTON";//邮箱按钮
    /**
     * These three names mark milestones (interface registration, first install, registration
     * account fetched), not screens or clicks.
     */
    public static final String DEVICE_ACTIVATED="DEVICE_ACTIVATED";//接口注册成功
    public static final String GOOGLEPLAY_INSTALL_SUCCESS="GOOGLEPLAY_INSTALL_SUCCESS";//GP下载成功(首次安装游戏)
    public static final String GET_REGISTRATION_SUCCESS="GET_REGISTRATION_SUCCESS";//获取reg账号成功
    /**
     * Login-type values are short lowercase strings, unlike the uppercase event names.
     * LOGIN_TYPE_GM is "login" and LOGIN_TYPE_FAST is "fastlogin".
     */
    public static final String LOGIN_TYPE_GM="login";
    public static final String LOGIN_TYPE_FAST="fastlogin";
    public static final String LOGIN_TYPE_BIND_EMAIL="email";
    public static final String LOGIN_TYPE_FACEBOOK="facebook";
    public static final String LOGIN_TYPE_LINE="line";
    public static final String LOGIN_TYPE_GOOGLE="google";
    public static final String LOGIN_TYPE_TWITTER="twitter";
    //admob
    public static final String AF_ADMOB_ADS_REQUESTS="AF_ADMOB_ADS_REQUESTS";
    /**
     * Each AF_ADMOB_ name has an FB_ADMOB_ name with the same suffix, so the four ad stages exist
     * under both prefixes.
     */
    public static final String AF_ADMOB_MATCHED_REQUESTS="AF_ADMOB_MATCHED_REQUESTS";
    public static final String AF_ADMOB_REWARDED_STARTS="AF_ADMOB_REWARDED_STARTS";
    public static final String AF_ADMOB_REWARDED_COMPLETES="AF_ADMOB_REWARDED_COMPLETES";
    public static final String FB_ADMOB_ADS_REQUESTS="FB_ADMOB_ADS_REQUESTS";
    public static final String FB_ADMOB_MATCHED_REQUESTS="FB_ADMOB_MATCHED_REQUESTS";
    public static final String FB_ADMOB_REWARDED_STARTS="FB_ADMOB_REWARDED_STARTS";
    public static final String FB_ADMOB_REWARDED_COMPLETES="FB_ADMOB_REWARDED_COMPLETES";
    //fan
    public static final String AF_FAN_ADS_REQUESTS="AF_FAN_ADS_REQUESTS";
    /**
     * The FAN group defines requests, matched requests and rewarded completes, with no
     * rewarded-starts name under either prefix.
     */
    public static final String AF_FAN_MATCHED_REQUESTS="AF_FAN_MATCHED_REQUESTS";
    public static final String AF_FAN_REWARDED_COMPLETES="AF_FAN_REWARDED_COMPLETES";
    public static final String FB_FAN_ADS_REQUESTS="FB_FAN_ADS_REQUESTS";
    public static final String FB_FAN_MATCHED_REQUESTS="FB_FAN_MATCHED_REQUESTS";
    public static final String FB_FAN_REWARDED_COMPLETES="FB_FAN_REWARDED_COMPLETES";

    /**
     * This key has no game-id suffix, so every game id shares the same key.
     */
    public static final String SP_AD_IS_LOAD="sp_ad_is_load";
    /**
     * The concatenation runs when EventInfo is first loaded. For game id "123" the key is
     * "sp_access_show_123".
     */
    public static final String SP_ACCESS_SHOW= "sp_access_show_"+ Config.getInstance().getGameId();
    //游戏在线时长
    public static final String SP_APP_LIVE_TIME= "sp_app_live_time_"+ Config.getInstance().getGameId();
    public static final String SP_GAME_LIVE_TIME= "sp_game_live_time_"+ Config.getInstance().getGameId();
    //保存角色信息用于查询游戏时长
    public static final String SP_GAME_ROLE_LIST_INFO = "SP_GAME_ROLE_LIST_INFO"+ Config.getInstance().getGameId();
    //保存谷歌支付订单信息
    public static final String SP_GOOGLE_PAY_LIST_INFO = "SP_GOOGLE_PAY_LIST_INFO"+ Config.getInstance().getGameId();
}
