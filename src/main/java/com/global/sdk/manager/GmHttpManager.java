/*
 * Builds the parameter maps for account, login, binding, FAQ, balance, heartbeat and device
 * requests and passes most of them to GmHttpPresenter; doActiveGame goes through
 * GameHttpPresenter.doNeedNotResult and requestComment straight through HttpProxy.post. Each map
 * starts from params(method) with the endpoint name, and nonNull turns null strings into "". Some
 * values come from the device instead of the caller: Build.MODEL, Build.VERSION.RELEASE, the
 * Android ID, and for Facebook the FaceUserBean kept in Config. openId pulls the user id out of a
 * third-party JSON string for the twitter and bind requests, and getLang is the only method that
 * returns a value.
 */
package com.global.sdk.manager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.model.AccountPlatBalanceInfo;
import com.global.sdk.model.CommonProblemsInfo;
import com.global.sdk.model.CommonProblemsSecondInfo;
import com.global.sdk.model.FaceUserBean;
import com.global.sdk.model.QuestionTotalInfo;
import com.global.sdk.network.HttpProxy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * SDK(账号/客服)请求的参数组装, 结果交给 GmHttpPresenter 处理。
 * "method" 是服务端的接口名; 公共参数 (game_id, device_id, uid, token, lang, os) 由 HttpProxy 添加。
 */
public class GmHttpManager {

    /**
     * New map per call holding only the endpoint name; callers add their own keys afterwards.
     */
    private static Map<String, String> params(String method) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        return params;
    }

    /**
     * Null becomes "", so every string value put into a map in this class is non-null.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    // 三方信息 JSON 里的用户 id 字段 (facebook: id, 其他: userID)
    private static String openId(String openInfo) {
        try {
            JSONObject obj = new JSONObject(openInfo);
            if (obj.has("userID")) {
                return obj.getString("userID");
            }
            return obj.optString("id", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 当前系统语言, 形如 "vi-VN"; 没有国家时只有语言。
     */
    public static String getLang() {
        // Reads the default Locale each call, so a language change takes effect on the next
        // request; a locale with language "en" and no country gives "en", with country "VN" and
        // language "vi" it gives "vi-VN".
        Locale locale = Locale.getDefault();
        if (locale.getCountry().isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /** 激活上报 */
    public static void doActiveGame() {
        Map<String, String> params = params("activate");
        // nonNull guards the Build fields as well, so a missing model or release string is sent as
        // "".
        params.put("model", nonNull(Build.MODEL));
        params.put("os_version", nonNull(Build.VERSION.RELEASE));
        // Uses GameHttpPresenter.doNeedNotResult rather than GmHttpPresenter, so activation has no
        // callback and no result.
        GameHttpPresenter.doNeedNotResult(params);
    }

    /** 游客登录 */
    public static void doFastLogin(Context context, HttpRequestCallback callback) {
        Map<String, String> params = params("login/fast");
        // android_id stays "" when context is null, and nonNull also covers a null lookup result.
        String androidId = "";
        if (context != null) {
            androidId = nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        params.put("android_id", androidId);
        params.put("model", nonNull(Build.MODEL));
        GmHttpPresenter.doFastLogin(params, null, callback);
    }

    /** 用保存的 token 自动登录 */
    public static void doTokenLogin(String loginType, String token, HttpRequestCallback callback) {
        Map<String, String> params = params("login/token");
        params.put("login_type", nonNull(loginType));
        params.put("login_token", nonNull(token));
        // loginType goes to the presenter as its own argument as well as in the map.
        GmHttpPresenter.doTokenLogin(loginType, params, null, callback);
    }

    /** facebook 登录, 信息来自 Config.getmFaceUser() */
    public static void doFacebookLogin(String openCode, HttpRequestCallback callback) {
        Map<String, String> params = params("login/facebook");
        // Reads the FaceUserBean from the Config singleton; if none is stored yet, all three
        // Facebook values are sent as "".
        FaceUserBean faceUser = Config.getInstance().getmFaceUser();
        String accessToken = faceUser == null ? "" : nonNull(faceUser.getToken());
        String id = faceUser == null ? "" : nonNull(faceUser.getUid());
        String appId = faceUser == null ? "" : nonNull(faceUser.getAppid());
        // open_info holds the three values as JSON, for example token "t", uid "9", appid "a" give
        // access_token "t", id "9", app_id "a"; if building it throws, open_info is sent as "".
        try {
            JSONObject info = new JSONObject();
            info.put("access_token", accessToken);
            info.put("id", id);
            info.put("app_id", appId);
            params.put("open_info", info.toString());
        } catch (Exception e) {
            params.put("open_info", "");
        }
        params.put("open_code", nonNull(openCode));
        // The same uid, token and app id are sent again as top-level keys, with the uid as
        // open_id.
        params.put("open_id", id);
        params.put("access_token", accessToken);
        params.put("app_id", appId);
        GmHttpPresenter.doFacebookLogin(params, null, callback);
    }

    /** twitter 登录, twitterInfo = {userName,userID,authToken,authTokenSecret} */
    public static void doTwitterLogin(String openCode, String twitterInfo, HttpRequestCallback callback) {
        Map<String, String> params = params("login/twitter");
        params.put("open_code", nonNull(openCode));
        params.put("open_info", nonNull(twitterInfo));
        // open_id is derived from the twitter JSON through openId, so it is the userID field, or
        // "" when the JSON cannot be read.
        params.put("open_id", openId(twitterInfo));
        GmHttpPresenter.doTwitterLogin(params, null, callback);
    }

    /** LINE 登录 */
    public static void doLINELogin(String accessToken, String userID, String displayName, String openCode, HttpRequestCallback callback) {
        Map<String, String> params = params("login/line");
        params.put("open_code", nonNull(openCode));
        params.put("open_id", nonNull(userID));
        params.put("access_token", nonNull(accessToken));
        params.put("nickname", nonNull(displayName));
        GmHttpPresenter.doLINELogin(params, null, callback);
    }

    /** Google 登录 */
    public static void doGoogleLogin(String userID, String clientID, String idToken, String openCode, HttpRequestCallback callback) {
        Map<String, String> params = params("login/google");
        params.put("open_code", nonNull(openCode));
        params.put("open_id", nonNull(userID));
        params.put("client_id", nonNull(clientID));
        params.put("id_token", nonNull(idToken));
        GmHttpPresenter.doGoogleLogin(params, null, callback);
    }

    /** QooApp 登录 */
    public static void doQooLogin(String userId, String name, String avatar, Boolean isAnonymous, HttpRequestCallback callback) {
        Map<String, String> params = params("login/qoo");
        // open_code is fixed to "qooapp" here, not taken from the caller as in the other logins.
        params.put("open_code", "qooapp");
        params.put("open_id", nonNull(userId));
        params.put("nickname", nonNull(name));
        params.put("avatar", nonNull(avatar));
        // isAnonymous is a Boolean and may be null; null and false both send "0", only true sends
        // "1".
        params.put("is_anonymous", (isAnonymous != null && isAnonymous) ? "1" : "0");
        GmHttpPresenter.doQooLogin(params, null, callback);
    }

    /** 邮箱账号密码登录 */
    public static void doAccoutLogin(String account, String password, String third, HttpRequestCallback callback) {
        Map<String, String> params = params("login/account");
        params.put("user_name", nonNull(account));
        params.put("password", nonNull(password));
        params.put("third", nonNull(third));
        GmHttpPresenter.doAccountLogin(params, null, callback);
    }

    /** 注册邮箱账号; isBind 时把邮箱绑定到当前账号 */
    public static void doRegister(boolean isBind, String userName, String password, String email, String captcha, HttpRequestCallback callback) {
        Map<String, String> params = params("register");
        params.put("user_name", nonNull(userName));
        params.put("password", nonNull(password));
        params.put("email", nonNull(email));
        params.put("code", nonNull(captcha));
        // isBind goes both into the map as "1" or "0" and to the presenter as a boolean.
        params.put("is_bind", isBind ? "1" : "0");
        GmHttpPresenter.doRegister(isBind, params, null, callback);
    }

    /** 当前账号绑定三方账号 */
    public static void doAccoutBind(String openCode, String openInfo, HttpRequestCallback callback) {
        Map<String, String> params = params("bind");
        params.put("open_code", nonNull(openCode));
        params.put("open_info", nonNull(openInfo));
        // Same rule as twitter login: open_id comes from the userID or id field of openInfo.
        params.put("open_id", openId(openInfo));
        GmHttpPresenter.doAccountBind(openCode, params, null, callback);
    }

    /** 用邮箱验证码重设密码 */
    public static void doForgetPass(String email, String code, String newPwd, HttpRequestCallback callback) {
        Map<String, String> params = params("password/reset");
        params.put("email", nonNull(email));
        params.put("code", nonNull(code));
        params.put("password", nonNull(newPwd));
        GmHttpPresenter.doForgetPass(params, null, callback);
    }

    /** 上次登录方式与已绑定的账号 */
    public static void doGetLastLoginType(HttpRequestCallback callback) {
        GmHttpPresenter.doGetLastLoginType(params("login/types"), null, callback);
    }

    /**
     * Same "login/types" request as doGetLastLoginType, but with no callback and no reply class.
     */
    public static void doGetLoginType() {
        GmHttpPresenter.doGetLoginType(params("login/types"));
    }

    /**
     * Same request again, this time with a callback but no reply class.
     */
    public static void doGetLoginType(HttpRequestCallback callback) {
        GmHttpPresenter.doGetLoginType(params("login/types"), callback);
    }

    /**
     * A fourth presenter entry for the same "login/types" request; the map is identical in all
     * four methods.
     */
    public static void doGetLoginTypeAndEvent() {
        GmHttpPresenter.doGetLoginTypeAndEvent(params("login/types"));
    }

    /** 全部常见问题 */
    public static void getQuestionTotal(HttpRequestCallback callback) {
        GmHttpPresenter.getQuestionTotal(params("faq/total"), QuestionTotalInfo.class, callback);
    }

    /** 常见问题分类 */
    public static void getQuestionComment(HttpRequestCallback callback) {
        GmHttpPresenter.getQuestionComment(params("faq/types"), CommonProblemsInfo.class, callback);
    }

    /** 某分类下的问题 */
    public static void getQuestionCommentSecond(String typeId, HttpRequestCallback callback) {
        Map<String, String> params = params("faq/list");
        params.put("type_id", nonNull(typeId));
        GmHttpPresenter.getQuestionCommentSecond(params, CommonProblemsSecondInfo.class, callback);
    }

    /** 问题评价, score "1" 有用 / "2" 没用 */
    public static void requestComment(String questionId, String score, HttpRequestCallback callback) {
        Map<String, String> params = params("faq/rate");
        params.put("question_id", nonNull(questionId));
        params.put("score", nonNull(score));
        // Posts straight through HttpProxy instead of GmHttpPresenter, the only method here that
        // does; score is not checked against the two documented values.
        HttpProxy.post(params, null, callback);
    }

    /** 平台币余额与 VIP 等级 */
    public static void getAccountPlatBalance(HttpRequestCallback callback) {
        GmHttpPresenter.getAccountPlatBalance(params("account/balance"), AccountPlatBalanceInfo.class, callback);
    }

    /**
     * Same endpoint and reply class as the no-argument overload, but adds the order details;
     * roleId and serverId are primitives sent as decimal text, for example 123456789012L becomes
     * "123456789012".
     */
    public static void getAccountPlatBalance(String payType, String productName, String productDesc, String price, String extra,
                                             long roleId, int serverId, HttpRequestCallback callback) {
        Map<String, String> params = params("account/balance");
        params.put("pay_type", nonNull(payType));
        params.put("product_name", nonNull(productName));
        params.put("product_desc", nonNull(productDesc));
        params.put("price", nonNull(price));
        params.put("extra", nonNull(extra));
        params.put("role_id", String.valueOf(roleId));
        params.put("server_id", String.valueOf(serverId));
        GmHttpPresenter.getAccountPlatBalance(params, AccountPlatBalanceInfo.class, callback);
    }

    /** 支付后上报设备信息, 结果不关心 */
    public static void getDevicePayInfo() {
        Map<String, String> params = params("pay/device");
        params.put("model", nonNull(Build.MODEL));
        // A fresh HttpRequestCallback is passed instead of null because the caller supplies none.
        GmHttpPresenter.getDevicePayInfo(params, null, new HttpRequestCallback());
    }

    /** 心跳, count 为本次启动的第几次 */
    public static void doHeartBeat(int count) {
        Map<String, String> params = params("heartbeat");
        // count is sent as decimal text; this method does not track or increment it, so the caller
        // keeps the count.
        params.put("count", String.valueOf(count));
        GmHttpPresenter.doHeartBeat(params, null, new HttpRequestCallback());
    }
}
