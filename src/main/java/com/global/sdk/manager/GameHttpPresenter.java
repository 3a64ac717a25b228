/*
 * Wraps the SDK's HTTP calls to its backend. Each static method hands a parameter map, and
 * sometimes a URL and a target class, to HttpProxy together with an anonymous HttpRequestCallback,
 * which reads the reply before notifying the caller's own callback. Most handlers parse the JSON
 * body and branch on its boolean "status" field. Some pass results straight through, and a few
 * discard the reply. The settings and game-URL calls also write what they receive into the Config
 * singleton, so code that later reads those Config values sees them only after the reply has been
 * handled; the methods return nothing and report results only through callbacks.
 */
package com.global.sdk.manager;

import android.content.Context;
import android.util.Log;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.model.GameBean;
import com.global.sdk.model.SettingBean;
import com.global.sdk.network.HttpProxy;
import com.global.sdk.util.GsonUtil;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单说明 http相关逻辑抽离类
 * <p>
 * 使用说明 业务需要通过http交互时，可使用该类，业务逻辑接口，逻辑结果回掉接口
 */

class GameHttpPresenter {

    /**
     * Resolves to the plain class name "GameHttpPresenter" and prefixes every log line written by
     * the handlers below.
     */
    private static final String TAG = GameHttpPresenter.class.getSimpleName();

    /**
     * Fetches the system settings and copies them into Config. The caller's callback gets
     * onSuccess("") after Config is filled and onFail("") when status is false, so callers must
     * read the settings from Config rather than from the callback argument.
     */
    static void doGetSysSetting(Map<String, String> params, final Class target, final HttpRequestCallback callback) {

        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {

                try {
                    SDKLog.d(TAG, "doGetSysSetting_result：" + result);
                    // The body is parsed twice: once as a JSONObject for status and the loose keys
                    // below, and once through Gson into SettingBean for the typed fields.
                    JSONObject objResult = new JSONObject(result);
                    Boolean status = objResult.getBoolean("status");
                    if (status) {
                        // The whole bean is stored first, and the individual flags are then copied
                        // into their own Config fields one by one, so both forms stay available to
                        // readers of Config.
                        SettingBean settingBean = GsonUtil.parseJsonWithGson(result, SettingBean.class);
                        Config.getInstance().setSetting(settingBean);
                        Config.getInstance().setOnlyFastLogin(settingBean.isEnable_try());
                        Config.getInstance().setShowAds(settingBean.getEnable_ads());
                        Config.getInstance().setEnable_no_limit_pay(settingBean.isEnable_no_limit_pay());
                        Config.getInstance().setGame_image_url(settingBean.getGame_image_url());
                        Config.getInstance().setEnableRealName(settingBean.getEnable_realname());
                        Config.getInstance().setOverSeaIp(settingBean.getEnable_ip());
                        Config.getInstance().setOnlineCustomer(settingBean.getEnable_customer());
                        Config.getInstance().setmPayment(settingBean.getEnable_payment());
                        // An absent login_type is read as "".
                        String login_type = objResult.optString("login_type");
                        // The "fast" login type is always appended. For example, login_type
                        // "google" is stored as "google,fast", and an absent key gives ",fast".
                        Config.getInstance().setSettingLoginType(login_type + ",fast");

                        // Maps the share_type text onto a code: it contains both "twitter" and
                        // "facebook" gives "1", only "twitter" gives "2", only "facebook" gives
                        // "3", and empty or missing gives "0". For example, "facebook,twitter"
                        // gives "1". A non-empty value naming neither network matches no branch
                        // and leaves the earlier share type in Config unchanged.
                        if (objResult.optString("share_type") != null && !objResult.optString("share_type").equals("")) {
                            // The both-networks test must come before the single-network tests,
                            // because a value containing both would otherwise stop at the
                            // "twitter" branch and store "2".
                            if (objResult.getString("share_type").contains("twitter") && objResult.getString("share_type").contains("facebook")) {
                                Config.getInstance().setSettingShareType("1");
                            }
                            else if (objResult.getString("share_type").contains("twitter")){
                                Config.getInstance().setSettingShareType("2");
                            }
                            else if (objResult.getString("share_type").contains("facebook")) {
                                Config.getInstance().setSettingShareType("3");
                            }

                        } else {
                            Config.getInstance().setSettingShareType("0");
                        }

                        // This reads enable_ads as a raw string from the JSON, separately from
                        // getEnable_ads on the bean above. A missing key gets the "adClosed"
                        // default.
                        if (objResult.optString("enable_ads") != null && !objResult.optString("enable_ads").equals("")){
                            Config.getInstance().setSettingAdType(objResult.getString("enable_ads"));
                        }else {
                            Config.getInstance().setSettingAdType("adClosed");
                        }

                        // Notification happens only after every Config write above, so a caller
                        // reacting to onSuccess finds all settings already in place.
                        if (callback != null) {
                            callback.onSuccess("");
                        }

                    } else {
                        if (callback != null) {
                            callback.onFail("");
                        }

                    }

                } catch (Exception e) {
                    // Reached when the body isn't valid JSON, lacks "status", or fails Gson
                    // parsing. In that case the outer callback is not called at all.
                    Log.e(TAG, "e" + e.getMessage());
                }

            }

            // A transport or proxy-level failure passes its message straight on to the caller,
            // unlike a status-false reply, which passes an empty string.
            @Override
            public void onFail(String result) {
                SDKLog.d(TAG, "doGetSysSetting_failed：" + result);
                if (callback != null) {
                    callback.onFail(result);
                }

            }
        });

    }

    /**
     * 创建订单接口
     **/
    static void doCreatOrder(final Context context, Map<String, String> params, final Class target, final HttpRequestCallback referenceCallback) {
        // On status true the caller receives the full raw response, from which it reads the order
        // data. On status false it receives the server's "errortext" message.
        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);

                    JSONObject objResult = new JSONObject(result);
                    Boolean status = objResult.getBoolean("status");
                    if (status) {
                        referenceCallback.onSuccess(result);
                    } else {
                        // getString throws if "errortext" is absent, so a status-false reply
                        // without that key ends in the catch block below. The caller then gets no
                        // callback, and the user sees the order-failed toast.
                        referenceCallback.onFail(objResult.getString("errortext"));

                    }

                } catch (Exception e) {
                    // The toast uses GMSDK's current activity as its context but reads the message
                    // text from the Context passed to this method.
                    ToastHelper.toast(GMSDK.getActivity(), context.getResources().getString(R.string.gm_order_creat_failed));
                    SDKLog.e(TAG, "activite error...1", e);
                }

            }

            @Override
            public void onFail(String result) {
                // Runs the base class's onFail before forwarding the failure to the caller.
                super.onFail(result);
                referenceCallback.onFail(result);
            }
        });
    }


    /**
     * 创建订单接口
     **/
    static void doCreatOrder2(final Context context, Map<String, String> params, final Class target, final HttpRequestCallback referenceCallback) {
        // Same success path as doCreatOrder. It differs only on request failure, where it forwards
        // the message, then shows the order-failed toast and logs the message.
        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);

                    JSONObject objResult = new JSONObject(result);
                    Boolean status = objResult.getBoolean("status");
                    if (status) {
                        referenceCallback.onSuccess(result);
                    } else {
                        referenceCallback.onFail(objResult.getString("errortext"));

                    }

                } catch (Exception e) {
                    ToastHelper.toast(GMSDK.getActivity(), context.getResources().getString(R.string.gm_order_creat_failed));
                    SDKLog.e(TAG, "activite error...", e);
                }

            }

            @Override
            public void onFail(String result) {
                // The caller is notified before the toast is shown, so any UI the caller opens may
                // appear under or alongside the toast.
                referenceCallback.onFail(result);
                ToastHelper.toast(GMSDK.getActivity(), context.getResources().getString(R.string.gm_order_creat_failed));
                SDKLog.e(TAG, "activite error..." + result);
            }
        });
    }


    /**
     * 获取游戏下载地址接口
     **/
    static void doGetGameUrl(Map<String, String> params, final Class target, final HttpRequestCallback referenceCallback) {
        // Expects HttpProxy to deliver a parsed object through onSuccessObj; target is therefore
        // expected to be GameBean.class, because the result is cast to GameBean.
        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccessObj(Object result) {

                SDKLog.d(TAG, "doGetGameURL result：" + result);

                // If target names another class, this cast throws ClassCastException inside the
                // callback.
                GameBean gameBean = (GameBean) result;
                // The whole GameBean is kept in Config for later use, while the caller receives
                // only its download URL string.
                Config.getInstance().setmGame(gameBean);
                if (referenceCallback != null) {
                    referenceCallback.onSuccess(gameBean.getDown_url());
                }


            }

            @Override
            public void onFail(String result) {
                SDKLog.e(TAG, "activite error..." + result);
                if (referenceCallback != null) {
                    referenceCallback.onFail(result);
                }
            }
        });
    }


    /** 实名认证接口 **/
    static void doRealNameCheck(String url, Map<String, String> params, Class target, final HttpRequestCallback requestCallback) {

        // Uses postPlain with an explicit URL, unlike most methods here, which post only a
        // parameter map. The reply format differs too: it carries "message" and an optional "data"
        // object instead of "status".
        HttpProxy.postPlain(url, params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                SDKLog.e(TAG, "doRealNameCheck onSuccess " + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // getString throws when "message" is missing, so such a reply lands in the
                    // catch block and is reported through onFail.
                    SDKLog.e(TAG, "message" + resultObj.getString("message"));
                    if (resultObj.has("data")) {
                        // "data" is read as a string and parsed again, so it works whether the
                        // server nests it as an object or as a JSON-encoded string.
                        JSONObject objData = new JSONObject(resultObj.getString("data"));
                        boolean infoUpdate = objData.getBoolean("info_updated");
                        // Success means the server reports that it updated the user's info. A
                        // false info_updated, a missing "data", or a parse error all become onFail
                        // carrying the raw response text.
                        if (infoUpdate) {
                            if (requestCallback != null) {
                                requestCallback.onSuccess(result);
                            }
                        } else {
                            if (requestCallback != null) {
                                requestCallback.onFail(result);
                            }
                        }

                    } else if (requestCallback != null) {
                        requestCallback.onFail(result);
                    }
                } catch (JSONException e) {

                    if (requestCallback != null) {
                        requestCallback.onFail(result);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {
                SDKLog.e(TAG, "doRealNameCheck fail " + result);
                if (requestCallback != null) {
                    requestCallback.onFail(result);
                }
            }
        });
    }


    /** 支付成功上报接口 **/
    static void doPostPaySucc(String url, Map<String, String> params, Class target, final HttpRequestCallback requestCallback) {

        // Reports a successful payment to the given URL. Both outcomes give the caller the raw
        // response text: onSuccess for status true, and onFail for status false or an unparsable
        // body.
        HttpProxy.post(url, params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String response) {
                SDKLog.e(TAG,"doPostPaySucc OnResponse " + response);
                try {
                    JSONObject resultObj = new JSONObject(response);
                    Boolean status = resultObj.getBoolean("status");
                    if (status) {
                        if (requestCallback != null) {
                            requestCallback.onSuccess(response);
                        }
                    } else {
                        if (requestCallback != null) {
                            requestCallback.onFail(response);
                        }
                    }
                } catch (JSONException e) {
                    if (requestCallback != null) {
                        requestCallback.onFail(response);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                if (requestCallback != null) {
                    requestCallback.onFail(response);
                }
            }
        });
    }

    /**
     * 角色更新接口
     **/
    static void doUpadateRole(Map<String, String> params, Class target) {
        // Sends the role update and discards the reply. Callers get no signal of success or
        // failure.
        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFail(String result) {

            }
        });
    }


    /** pyapl支付信息更新接口 **/
    static void doPaypalUpData(String url, Map<String, String> params, Class target, final HttpRequestCallback callback) {

        // Only a status-true reply reaches the caller, through onSuccess with the raw response. A
        // status-false reply, a parse error, or a request failure is only logged, so a caller
        // waiting on this callback hears nothing in those cases.
        HttpProxy.post(url, params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    SDKLog.d(TAG, "doPaypalUpData result：" + result);

                    JSONObject objResult = new JSONObject(result);
                    Boolean status = objResult.getBoolean("status");
                    if (status) {
                        callback.onSuccess(result);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "doPaypalUpData error...", e);
                }

            }

            @Override
            public void onFail(String result) {
                SDKLog.e(TAG, "doPaypalUpData error..." + result);
            }
        });
    }


    /** PayPal token获取接口 **/
    static void getPayPalToken(Map<String, String> params, Class target, final HttpRequestCallback callback) {
        // Follows the same pattern as doPaypalUpData. The raw response is forwarded only when
        // status is true, and the caller parses the token out of it.
        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    SDKLog.d(TAG, "getPayPalToken result：" + result);

                    JSONObject objResult = new JSONObject(result);
                    Boolean status = objResult.getBoolean("status");
                    if (status) {
                        callback.onSuccess(result);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "getPayPalToken error...", e);
                }

            }

            @Override
            public void onFail(String result) {
                SDKLog.e(TAG, "getPayPalToken error..." + result);
            }
        });
    }

    /**
     * On status true the callback receives an empty string instead of the response. A status false
     * or a failed request is passed on to onFail.
     */
    static void doBookCreate(Map<String, String> params, Class target, final HttpRequestCallback callback) {
        // A body that can't be parsed, or that lacks "status", is only logged and calls neither
        // callback method.
        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    SDKLog.d(TAG, "doBookCreate result：" + result);

                    JSONObject objResult = new JSONObject(result);
                    Boolean status = objResult.getBoolean("status");
                    if (status) {
                        callback.onSuccess("");
                    }

                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }

            }

            @Override
            public void onFail(String result) {
                SDKLog.e(TAG, "activite error..." + result);
                callback.onFail(result);
            }
        });
    }


    /**
     * 无需关注失败或成功的接口
     **/
    static void doNeedNotResult(Map<String, String> params) {
        // Posts with a null target class and empty handlers, so the reply is neither mapped nor
        // reported.
        HttpProxy.post(params, null, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFail(String result) {

            }
        });
    }

    /**
     * Only the parsed object is forwarded on success; a failure is passed on to onFail.
     */
    static void getShareInfo(Map<String, String> params, Class target, final HttpRequestCallback callback) {
        // Only onSuccessObj is overridden here. A reply that HttpProxy delivers through plain
        // onSuccess runs only the base HttpRequestCallback handler and never reaches the caller's
        // callback.
        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccessObj(Object result) {

                callback.onSuccessObj(result);

            }

            @Override
            public void onFail(String result) {
                callback.onFail(result);
            }
        });
    }

    /**
     * A pure pass-through: the raw response and failure text go to the caller unchanged, with no
     * status check. The caller must interpret the body itself.
     */
    static void doSendCode(Map<String, String> params, Class target, final HttpRequestCallback callback) {

        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(String result) {
                callback.onFail(result);
            }
        });
    }

    /**
     * Identical in shape to doSendCode. Any status or error field in the body is left to the
     * caller to check.
     */
    static void doCheckCode(Map<String, String> params, Class target, final HttpRequestCallback callback) {

        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(String result) {
                callback.onFail(result);
            }
        });
    }

    /**
     * Forwards only the parsed object, as getShareInfo does, so target must be a class that
     * HttpProxy can map the purchase-list reply onto.
     */
    static void getPurchaseList(Map<String, String> params, Class target, final HttpRequestCallback callback) {
        HttpProxy.post(params, target, new HttpRequestCallback() {

            @Override
            public void onSuccessObj(Object result) {
                callback.onSuccessObj(result);
            }

            @Override
            public void onFail(String result) {
                callback.onFail(result);
            }
        });
    }

    /**
     * Relays the parsed translation object and failure text to the caller without inspecting
     * either.
     */
    static void translationText2Game(Map<String,String>params,Class target,final HttpRequestCallback callback){
        HttpProxy.post(params, target, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object result) {
                callback.onSuccessObj(result);
            }

            @Override
            public void onFail(String result) {
                callback.onFail(result);
            }
        });
    }


    /**
     * Failures are forwarded to the caller. A successful reply goes only to the base class's
     * onSuccess, and this handler does not pass it to the caller's callback.
     */
    static void gameLocalConfig(Map<String,String> params,Class target,final HttpRequestCallback callback){
        HttpProxy.post(params, target, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }

            @Override
            public void onFail(String result) {
                callback.onFail(result);
            }
        });
    }

    /**
     * Forwards the raw body and failure text unchanged. Deciding whether the price switch is on is
     * left entirely to the caller.
     */
    static void getPriceSwitch(Map<String,String> params, Class target, final HttpRequestCallback httpRequestCallback){
        HttpProxy.post(params, target, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                httpRequestCallback.onSuccess(result);
            }

            @Override
            public void onFail(String result) {
                httpRequestCallback.onFail(result);
            }
        });
    }


    // 上传fcm token至服务器
    static void pushFcmToken(Map<String,String> params){
        // Posts the parameters with a null target and empty handlers, so whether the upload
        // succeeded is never reported back.
        HttpProxy.post(params, null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
            }
            @Override
            public void onFail(String result) {
            }
        });
    }

}
