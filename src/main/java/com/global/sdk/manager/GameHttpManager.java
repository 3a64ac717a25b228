/*
 * Builds the parameter map for each game-side server request (settings, game url, orders, email
 * codes, purchase notifications, role reports, sharing, push token, translation, prices, click
 * logs, pre-registration rewards and PayPal) and hands it to GameHttpPresenter, or straight to
 * HttpProxy.post for the lowest-amount query. Every map starts from params(method), which names
 * the server endpoint under "method", and every string value put into a map goes through nonNull
 * so a null becomes "". The second argument passed on is either null or a reply model class such
 * as GameBean or ShareBean, and the callback is passed through unchanged. No state is kept between
 * calls, so the methods can be called in any order.
 */
package com.global.sdk.manager;

import android.content.Context;

import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.model.GameBean;
import com.global.sdk.model.PListBean;
import com.global.sdk.model.ShareBean;
import com.global.sdk.model.TranslationBean;
import com.global.sdk.network.HttpProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏业务(设置/订单/角色/分享等)请求的参数组装, 结果交给 GameHttpPresenter 处理。
 * "method" 是服务端的接口名; 公共参数由 HttpProxy 添加。
 */
public class GameHttpManager {

    /**
     * A new HashMap on each call, so one request's keys never leak into another; for example
     * params("order/create") gives {method=order/create}, and callers then add their own keys.
     */
    private static Map<String, String> params(String method) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        return params;
    }

    /**
     * Turns null into "" so no map ever holds a null value; any other string, including "", comes
     * back unchanged.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** 系统设置, callback 可为 null */
    public static void doGetSysSetting(HttpRequestCallback callback) {
        // Passes null as the reply class, while doGetGameURL passes GameBean.class; the callback
        // may be null as the doc comment allows.
        GameHttpPresenter.doGetSysSetting(params("setting"), null, callback);
    }

    /** 游戏(角色网关)地址 */
    public static void doGetGameURL(HttpRequestCallback callback) {
        GameHttpPresenter.doGetGameUrl(params("game/url"), GameBean.class, callback);
    }

    /**
     * Base for all three doCreatOrder overloads: all eight order keys are always present, with any
     * null argument sent as "", and the overloads only add keys on top.
     */
    private static Map<String, String> orderParams(String payType, String notifyUrl, String productName, String price,
                                                   String productId, String extra, String roleId, String serverId) {
        Map<String, String> params = params("order/create");
        params.put("pay_type", nonNull(payType));
        params.put("notify_url", nonNull(notifyUrl));
        params.put("product_name", nonNull(productName));
        params.put("price", nonNull(price));
        params.put("product_id", nonNull(productId));
        params.put("extra", nonNull(extra));
        params.put("role_id", nonNull(roleId));
        params.put("server_id", nonNull(serverId));
        return params;
    }

    /** 创建订单 */
    public static void doCreatOrder(Context context, String payType, String notifyUrl, String productName, String price,
                                    String productId, String extra, String roleId, String serverId, HttpRequestCallback callback) {
        // This overload sends no esg_type, need_count or use_coin_type key at all, unlike the
        // other two.
        GameHttpPresenter.doCreatOrder(context,
                orderParams(payType, notifyUrl, productName, price, productId, extra, roleId, serverId), null, callback);
    }

    /** 创建订单, esgType: "1" 卡 / "0" 钱包 / "" */
    public static void doCreatOrder(Context context, String payType, String esgType, String notifyUrl, String productName,
                                    String price, String productId, String extra, String roleId, String serverId,
                                    HttpRequestCallback callback) {
        Map<String, String> params = orderParams(payType, notifyUrl, productName, price, productId, extra, roleId, serverId);
        // A null esgType is sent as "", the same value as the documented empty choice, so the two
        // cannot be told apart on the server.
        params.put("esg_type", nonNull(esgType));
        GameHttpPresenter.doCreatOrder(context, params, null, callback);
    }

    /** 创建订单 (平台币抵扣: 需补的数量与币种) */
    public static void doCreatOrder(Context context, String payType, String needCount, int useCoinType, String notifyUrl,
                                    String productName, String price, String productId, String extra, String roleId,
                                    String serverId, HttpRequestCallback callback) {
        Map<String, String> params = orderParams(payType, notifyUrl, productName, price, productId, extra, roleId, serverId);
        params.put("need_count", nonNull(needCount));
        // The int coin type is sent as decimal text, for example 2 becomes "2"; being a primitive
        // it has no null case.
        params.put("use_coin_type", String.valueOf(useCoinType));
        GameHttpPresenter.doCreatOrder(context, params, null, callback);
    }

    /** 发送邮箱验证码, scene: reg / bind / forgetpass */
    public static void doSendCode(String email, String scene, HttpRequestCallback callback) {
        Map<String, String> params = params("code/send");
        params.put("email", nonNull(email));
        // The scene value is not checked here, so any string, not only the three documented
        // scenes, is sent as given.
        params.put("scene", nonNull(scene));
        GameHttpPresenter.doSendCode(params, null, callback);
    }

    /** 校验邮箱验证码 */
    public static void doCheckCode(String email, String code, String scene, HttpRequestCallback callback) {
        Map<String, String> params = params("code/check");
        params.put("email", nonNull(email));
        params.put("code", nonNull(code));
        params.put("scene", nonNull(scene));
        GameHttpPresenter.doCheckCode(params, null, callback);
    }

    /**
     * Shared by both purchase notifications: the int response code is sent as text (0 becomes
     * "0"), and these keys are camelCase, unlike the snake_case keys elsewhere in this class; the
     * signature goes under "dataSignature".
     */
    private static Map<String, String> notifyParams(int responseCode, String purchaseData, String signature) {
        Map<String, String> params = params("pay/notify");
        params.put("responseCode", String.valueOf(responseCode));
        params.put("purchaseData", nonNull(purchaseData));
        params.put("dataSignature", nonNull(signature));
        return params;
    }

    /** Google 支付成功通知到订单的 notify_url (空则基地址) */
    public static void doPostPaySucc(String notifyUrl, int responseCode, String purchaseData, String signature,
                                     HttpRequestCallback callback) {
        // notifyUrl is not a map value and does not go through nonNull, so a null url reaches the
        // presenter as null.
        GameHttpPresenter.doPostPaySucc(notifyUrl, notifyParams(responseCode, purchaseData, signature), null, callback);
    }

    /** 补单通知, 带下单时的 developerPayload */
    public static void doNewPostPaySucc(String notifyUrl, String developerPayload, int responseCode, String purchaseData,
                                        String signature, HttpRequestCallback callback) {
        Map<String, String> params = notifyParams(responseCode, purchaseData, signature);
        // This extra key is the only difference from doPostPaySucc; the endpoint is still
        // "pay/notify".
        params.put("developerPayload", nonNull(developerPayload));
        GameHttpPresenter.doPostPaySucc(notifyUrl, params, null, callback);
    }

    /** 角色信息上报, spotType: 1 创角 / 2 新手 / 3 升级 / 4 进服 */
    public static void doUpadateRole(String spotType, String roleLevel, String vipLevel, String roleName, String roleServer,
                                     String serverName, String roleId) {
        Map<String, String> params = params("role/update");
        params.put("spot_type", nonNull(spotType));
        params.put("role_level", nonNull(roleLevel));
        params.put("vip_level", nonNull(vipLevel));
        params.put("role_name", nonNull(roleName));
        // The roleServer argument is sent under the key server_id, not a role-prefixed key.
        params.put("server_id", nonNull(roleServer));
        params.put("server_name", nonNull(serverName));
        params.put("role_id", nonNull(roleId));
        // Neither a callback nor a reply class is passed, so the caller never learns the result of
        // the role report.
        GameHttpPresenter.doUpadateRole(params, null);
    }

    /** 分享内容 */
    public static void getShareInfo(String shareID, String shareName, String uName, String server, String code,
                                    HttpRequestCallback callback) {
        Map<String, String> params = params("share/info");
        params.put("share_id", nonNull(shareID));
        params.put("share_name", nonNull(shareName));
        params.put("u_name", nonNull(uName));
        params.put("server", nonNull(server));
        params.put("code", nonNull(code));
        GameHttpPresenter.getShareInfo(params, ShareBean.class, callback);
    }

    /** 上传 FCM token */
    public static void pushFcmToken(String token) {
        Map<String, String> params = params("push/token");
        params.put("fcm_token", nonNull(token));
        // Only the map is passed, so the token upload has no reply class and no callback.
        GameHttpPresenter.pushFcmToken(params);
    }

    /** 翻译文本到目标语言 */
    public static void translationText2Game(String text, String language, HttpRequestCallback callback) {
        Map<String, String> params = params("translate");
        params.put("text", nonNull(text));
        params.put("target_lang", nonNull(language));
        GameHttpPresenter.translationText2Game(params, TranslationBean.class, callback);
    }

    /** 某语言/地区的商品价格表 */
    public static void getPurchaseList(String lang, HttpRequestCallback callback) {
        Map<String, String> params = params("product/list");
        params.put("price_lang", nonNull(lang));
        GameHttpPresenter.getPurchaseList(params, PListBean.class, callback);
    }

    /** 价格换算到某语言/地区的货币, 回复 price_text */
    public static void getPriceSwitch(String price, String lang, HttpRequestCallback callback) {
        Map<String, String> params = params("price/convert");
        params.put("price", nonNull(price));
        params.put("price_lang", nonNull(lang));
        // null reply class, so the callback receives the reply without a model class.
        GameHttpPresenter.getPriceSwitch(params, null, callback);
    }

    /** 某支付方式的最低金额, 回复 amount / lowest_remark */
    public static void getLowestAmount(String payType, HttpRequestCallback callback) {
        Map<String, String> params = params("pay/lowest");
        params.put("pay_type", nonNull(payType));
        // Goes straight to HttpProxy.post instead of through GameHttpPresenter, which every other
        // method in this class uses.
        HttpProxy.post(params, null, callback);
    }

    /** 点击/页面打点 */
    public static void logClickEvent(String type, String event) {
        Map<String, String> params = params("log/click");
        params.put("type", nonNull(type));
        params.put("event", nonNull(event));
        // doNeedNotResult takes only the map, so the click log has no callback and its outcome is
        // not reported.
        GameHttpPresenter.doNeedNotResult(params);
    }

    /** 支付通知异常打点 */
    public static void logPayExceptionEvent(String purchaseData) {
        Map<String, String> params = params("log/pay_exception");
        params.put("purchaseData", nonNull(purchaseData));
        // Like logClickEvent, the exception log is sent without a callback.
        GameHttpPresenter.doNeedNotResult(params);
    }

    /** 预注册奖励领取记录 */
    public static void doBookCreate(String productId, String purchaseToken, String orderId, HttpRequestCallback callback) {
        Map<String, String> params = params("book/create");
        params.put("product_id", nonNull(productId));
        params.put("purchase_token", nonNull(purchaseToken));
        params.put("order_id", nonNull(orderId));
        // All three values go through nonNull, so a missing order id is sent as "" rather than
        // left out.
        GameHttpPresenter.doBookCreate(params, null, callback);
    }

    /** 取订单的 PayPal token */
    public static void getPayPalToken(String orderId, HttpRequestCallback callback) {
        Map<String, String> params = params("paypal/token");
        params.put("order_id", nonNull(orderId));
        GameHttpPresenter.getPayPalToken(params, null, callback);
    }

    /** PayPal 支付信息上报到 url (空则基地址) */
    public static void doPaypalUpData(String url, String orderId, String payPalToken, HttpRequestCallback callback) {
        Map<String, String> params = params("paypal/update");
        params.put("order_id", nonNull(orderId));
        params.put("paypal_token", nonNull(payPalToken));
        // url is passed as given, not through nonNull, while the two map values are; a null url
        // therefore reaches the presenter unchanged.
        GameHttpPresenter.doPaypalUpData(url, params, null, callback);
    }
}
