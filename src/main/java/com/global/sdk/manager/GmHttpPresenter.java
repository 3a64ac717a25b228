package com.global.sdk.manager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.UserControl;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.model.AccountPlatBalanceInfo;
import com.global.sdk.model.CommonProblemsInfo;
import com.global.sdk.model.CommonProblemsSecondInfo;
import com.global.sdk.model.LoginTypeBean;
import com.global.sdk.model.QuestionTotalInfo;
import com.global.sdk.network.HttpProxy;
import com.global.sdk.ui.RealNameCheckActivity;
import com.global.sdk.ui.dialog.CloseDownNoticeDialog;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.EventUtils;
import com.global.sdk.util.GlobalUtil;
import com.global.sdk.util.GsonUtil;
import com.global.sdk.util.LoginInfoUtil;
import com.global.sdk.util.StringUtils;
import com.global.sdk.util.ToastUtil;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK网络请求P层
 */
class GmHttpPresenter {
    private final static String TAG = GmHttpPresenter.class.getSimpleName();

    /**
     * Guest login. A reply goes to fastlogin. A failure reply reports ownLogin_guest_failure with
     * the server's error text.
     */
    static void doFastLogin(final Map<String, String> params, final Class clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                fastlogin(result, callback);
            }

            @Override
            public void onFail(String error) {

                loginFailCommit("ownLogin_guest_failure",callback,error);

                SDKLog.d(TAG, "activite error..." + error);
            }

            @Override
            public void onError(String error) {

                // Passing "" instead of error sends loginFailCommit down its branch without
                // parameters, so the caller sees the localized login_failed text rather than the
                // raw timeout error.
                loginFailCommit("ownLogin_guest_timeout",callback,"");
            }
        });
    }

    //登陆失败时的统一处理
    static void loginFailCommit(String eventName, final HttpRequestCallback callback, String error){
        //区分失败类型进行打点
        if (error.isEmpty()){
            // An empty error (every timeout caller passes "") sends the event with no parameters
            // and replaces the message with the localized login_failed string. This line reads
            // GMSDK.getActivity() resources without the null check the toast below uses, and error
            // must be non-null for isEmpty.
            AfFbEvent.doEvent(eventName, null, null, null);
            callback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
        }else {
            //fb登录失败信息上报
            Bundle fbParams = new Bundle();
            // A non-empty error is attached as fb_message, af_message and fire_message so each
            // analytics channel gets the server text, and the caller receives that same text
            // unchanged.
            fbParams.putString("fb_message", error);
            //af登录失败信息上报
            Map<String, Object> afParams = new HashMap<>();
            afParams.put("af_message", error);
            //firebase登录失败信息上报
            Bundle fireParams = new Bundle();
            fireParams.putString("fire_message", error);

            AfFbEvent.doEvent(eventName, fbParams, afParams, fireParams);
            callback.onFail(error);
        }
        //登录失败的提示
        if( GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus()){
            ToastUtil.toast(GMSDK.getActivity(),"登录失败");
        }
    }

    //绑定失败时的统一处理
    static void bindFailCommit(String eventName,final HttpRequestCallback callback,String error){
        //区分失败类型进行打点
        if (error.isEmpty()){
            // Same split as loginFailCommit. For a bind with an empty error the caller also gets
            // the localized login_failed text, since there is no separate bind message.
            AfFbEvent.doEvent(eventName, null, null, null);
            callback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
        }else {
            //fb绑定失败信息上报
            Bundle fbParams = new Bundle();
            fbParams.putString("fb_message", error);
            //af绑定失败信息上报
            Map<String, Object> afParams = new HashMap<>();
            afParams.put("af_message", error);
            //firebase绑定失败信息上报
            Bundle fireParams = new Bundle();
            fireParams.putString("fire_message", error);

            AfFbEvent.doEvent(eventName, fbParams, afParams, fireParams);
            callback.onFail(error);
        }
        //绑定失败的提示
        if( GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus()){
            ToastUtil.toast(GMSDK.getActivity(),"绑定失败");
        }
    }

    /**
     * Records last login type 0 before loginSuccCommit, so a later read of the last-login string
     * matches this guest login. The type "guest" is passed explicitly and accountName "", so
     * saveUser stores no account name.
     */
    static void fastlogin(final String result, HttpRequestCallback callback) {
        SDKLog.d(TAG, "result：" + result);
        LoginInfoUtil.setLastLoginType(0);
        loginSuccCommit(result, "ownLogin_guest_success", "guest", "", callback);
    }

    /**
     * Token login is shared by auto login and account-token login, and EventUtils' gm_login_statue
     * picks the case: 1 means account token, any other value means auto login. logType is used
     * only for the success event name; failure names use the stored last login type string
     * instead.
     */
    static void doTokenLogin(final String logType, final Map<String, String> params, final Class clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                tokenlogin(logType, result, callback);
            }

            @Override
            public void onFail(String error) {
                if(EventUtils.getIntance().getGm_login_statue()!= 1){
                    // Auto-login failure names embed the stored string; for example, if it reads
                    // "line" the event is ownLogin_auto_line_failure.
                    loginFailCommit("ownLogin_auto_"+LoginInfoUtil.getLastLoginTypeStr()+"_failure",callback,error);
                }else{
                    loginFailCommit("ownLogin_account_token_failure",callback,error);
                    // The flag is reset to 0 after an account-token attempt, so the next token
                    // login counts as auto login unless a caller sets it to 1 again.
                    EventUtils.getIntance().setGm_login_statue(0);
                }

            }

            @Override
            public void onError(String error) {
                SDKLog.e(TAG, "activite error..." + error);
                if(EventUtils.getIntance().getGm_login_statue()!= 1){
                    // Same split as onFail with the timeout suffix, passing "" so the caller gets
                    // the localized message instead of the raw error.
                    loginFailCommit("ownLogin_auto_"+LoginInfoUtil.getLastLoginTypeStr()+"_timeout",callback,"");
                }else{
                    loginFailCommit("ownLogin_account_token_timeout",callback,"");
                    EventUtils.getIntance().setGm_login_statue(0);
                }
            }
        });
    }

    /**
     * Each successful token reply first fires the total token-login event on all three channels
     * with null parameters, then the success event for its kind.
     */
    private static void tokenlogin(String logType,final String result, HttpRequestCallback callback) {

        //fb自动登录信息上报
        Bundle fbParams = null;
        //af自动登录信息上报
        Map<String, Object> afParams = null;
        //firebase自动登录信息上报
        Bundle fireParams = null;

        AfFbEvent.doEvent("fb_auto_token_total_login", "af_auto_token_total_login", "fire_auto_token_total_login", fbParams, afParams, fireParams);


        SDKLog.d(TAG, "result：" + result);

        // With logType "facebook" and a status other than 1 the event is
        // ownLogin_auto_facebook_success. The account-token branch toasts before loginSuccCommit
        // parses the reply, so the test toast appears even if parsing then fails.
        if (EventUtils.getIntance().getGm_login_statue()!= 1){
            loginSuccCommit(result,"ownLogin_auto_"+logType+"_success",logType,"", callback);
        } else {
            if( GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus()){
                ToastUtil.toast(GMSDK.getActivity(),"登录成功");
            }
            loginSuccCommit(result,"ownLogin_account_token_success",logType,"", callback);
            // Cleared only after loginSuccCommit has returned, so the event name above was chosen
            // with the flag still at 1.
            EventUtils.getIntance().setGm_login_statue(0);
        }
    }

    /**
     * Finishes a login that loginSuccCommit has already parsed and saved. When close_type is "1"
     * the closed-account path runs and the caller's callback is not called. Otherwise the caller
     * gets the raw reply first, then CallBackManager code 110 with {"token": token}, then the
     * optional real-name check. The check takes its user name from the User that saveUser stored
     * in Config.
     */
    private static void sendLoginSuccCallBack(String token, String uid, String close_type, String close_remark, String result, HttpRequestCallback callback) {
        try {
            if (StringUtils.isEquals(close_type, "1")) {
                // Closed account: code 112 is sent with an empty message and CloseDownNoticeDialog
                // shows close_remark. loginSuccCommit has already saved the user by this point.
                sendLoginFaildCallBack("");
                checkCloseAccount(close_remark);
            } else {
                callback.onSuccess(result);
                // The only checked exception in this try comes from JSONObject.put and is caught
                // below; by then the caller's callback has already reported success.
                JSONObject loginResult = new JSONObject();
                loginResult.put("token", token);
                //自动测试Toast
                if( GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus()){
                    ToastUtil.toast(GMSDK.getActivity(),"登录成功");
                }

                Log.i("sendLoginSuccCallBack", "login success");
                CallBackManager.makeCallBack(110, loginResult);

                //越南语环境下检查实名认证
                String language;
                // On API 24 and later the first entry of the default LocaleList gives the
                // language; older releases use Locale.getDefault(). Both return ISO codes such as
                // "vi".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    language = LocaleList.getDefault().get(0).getLanguage();

                } else {
                    language = Locale.getDefault().getLanguage();
                }
                // The check runs only when Config enables it and the language is exactly "vi". A
                // vi-VN locale still matches, because only the language part is compared.
                if (Config.getInstance().getEnableRealName()
                        && language.equals("vi")){
                            String userName = "";
                            String secretKey = "";
                            String url = "";
                            String gameId = "";
                            String hash = "";

                            // Without the realname config, gameId and secretKey stay "" and the
                            // request is still sent, so the URL path segment and the hash are
                            // built from empty values.
                            if(Config.getInstance().getSetting().getRealname_config()!=null
                                    && Config.getInstance().getSetting().getRealname_config().getAppota()!=null){
                                gameId = Config.getInstance().getSetting().getRealname_config().getAppota().getGame_id();
                                secretKey = Config.getInstance().getSetting().getRealname_config().getAppota().getSecret_key();
                            } else {
                                SDKLog.d(TAG, "realname gameId = null");
                            }
                            // This relies on saveUser having set Config's user before this call;
                            // the uid here is the one from the reply just saved.
                            userName = Config.getInstance().getmUser().getUid();
                            hash = GlobalUtil.getMD5(userName+"|"+ secretKey);
                            //appota 的数字签名（user_name+”|”+secret_key 然后md5）
                            url = "https://id.gamota.com/api/v1/"+ gameId +"/check";
                            Map<String,String> realNameCheckParams = new HashMap<>();
                            realNameCheckParams.put("user_name",userName);
                            realNameCheckParams.put("hash",hash);
                            // Final copies let the anonymous callback build the profile address
                            // after this method has returned.
                            final  String finalGameId = gameId;
                            final String finalHash = hash;
                            final String finalUserName = userName;
                            GameHttpPresenter.doRealNameCheck(url, realNameCheckParams, null, new HttpRequestCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    Log.d(TAG, "已实名");
                                }

                                @Override
                                public void onFail(String error) {
                                    // Any failure of the check counts as not verified. The profile
                                    // address with game id, user name and hash is stored in
                                    // Config, and RealNameCheckActivity is started from the
                                    // current SDK activity, which must still exist at that moment.
                                    Log.d(TAG, "未实名");
                                    Intent intent = new Intent();
                                    Config.getInstance().setRealNameUrl(
                                            "https://id.gamota.com/v1/profile/"+ finalGameId+ "?user_name="+ finalUserName+ "&hash="+ finalHash);
                                    intent.setClass(GMSDK.getActivity(), RealNameCheckActivity.class);
                                    GMSDK.getActivity().startActivity(intent);
                                }
                            });
                } else {
                    SDKLog.d(TAG, "关闭实名认证");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Forwards msg through CallBackManager with code 112.
     */
    private static void sendLoginFaildCallBack(String msg) {
        CallBackManager.makeCallBack(112, msg);
    }

    /**
     * Shows CloseDownNoticeDialog on the current SDK activity with the server's close_remark text.
     */
    private static void checkCloseAccount(String remark) {
        new CloseDownNoticeDialog(GMSDK.getActivity(), remark).show();
    }

    /**
     * Facebook login or bind. EventUtils.isBind() is read when the reply arrives to choose between
     * ownBind_* and ownLogin_* names, so the flag must be set before the request and stay
     * unchanged until it answers.
     */
    static void doFacebookLogin(final Map<String, String> params, final Class clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                facebooklogin(result, callback);
            }

            @Override
            public void onFail(String error) {

                if (EventUtils.getIntance().isBind()) {

                    bindFailCommit("ownBind_facebook_failure",callback,error);
                } else {

                    loginFailCommit("ownLogin_facebook_failure",callback,error);
                }
            }

            @Override
            public void onError(String error) {


                if (EventUtils.getIntance().isBind()){

                    bindFailCommit("ownBind_facebook_timeout",callback,"");
                } else {
                    loginFailCommit("ownLogin_facebook_timeout",callback,"");
                }
            }
        });
    }

    /**
     * Records last login type 3 before branching, so the bind branch, which reads the last-login
     * string back, saves the user with the type just set.
     */
    private static void facebooklogin(String result, HttpRequestCallback callback) {

                LoginInfoUtil.setLastLoginType(3);
                if (EventUtils.getIntance().isBind()) {



                    // An empty eventName makes loginSuccCommit skip its login event, so a bind
                    // reports only ownBind_facebook_success. That event fires after
                    // loginSuccCommit returns, whether or not the reply parsed.
                    loginSuccCommit(result,"",LoginInfoUtil.getLastLoginTypeStr(),"", callback);

                    AfFbEvent.doEvent("ownBind_facebook_success",null,null,null);
                    //绑定成功的提示
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"绑定成功");
                    }
                } else {


                    // A plain login passes the fixed type "facebook" rather than the stored
                    // string.
                    loginSuccCommit(result,"ownLogin_facebook_success","facebook","", callback);
                    //登陆成功的提示
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"登录成功");
                    }
                }
    }

    /**
     * Same structure as doFacebookLogin with twitter event names; the reply goes to twitterlogin.
     */
    static void doTwitterLogin(Map<String, String> params, Class clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                twitterlogin(result, callback);
            }

            @Override
            public void onFail(String error) {

                if (EventUtils.getIntance().isBind()){

                    bindFailCommit("ownBind_twitter_failure",callback,error);

                }else {

                    loginFailCommit("ownLogin_twitter_failure",callback,error);

                }

            }

            @Override
            public void onError(String error) {

                if (EventUtils.getIntance().isBind()){

                    bindFailCommit("ownBind_twitter_timeout",callback,"");

                }else {

                    loginFailCommit("ownLogin_twitter_timeout",callback,"");

                }
            }
        });
    }

    private static void twitterlogin(String result, HttpRequestCallback callback) {

                // Type 5 is recorded before the bind branch reads the stored string back for
                // saveUser.
                LoginInfoUtil.setLastLoginType(5);
                if (EventUtils.getIntance().isBind()) {



                    loginSuccCommit(result,"",LoginInfoUtil.getLastLoginTypeStr(),"", callback);

                    AfFbEvent.doEvent("ownBind_twitter_success",null,null,null);
                    //绑定成功的提示
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"绑定成功");
                    }
                } else {



                    loginSuccCommit(result,"ownLogin_twitter_success","twitter","", callback);
                    //登录成功的提示
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"登录成功");
                    }
                }
    }

    /**
     * Same structure as doFacebookLogin with line event names; the reply goes to linelogin.
     */
    static void doLINELogin(Map<String, String> params, Class clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                linelogin(result, callback);
            }

            @Override
            public void onFail(String error) {

                if (EventUtils.getIntance().isBind()){

                    bindFailCommit("ownBind_line_failure",callback,error);

                }else {

                    loginFailCommit("ownLogin_line_failure",callback,error);

                }

            }

            @Override
            public void onError(String error) {

                if (EventUtils.getIntance().isBind()){

                    bindFailCommit("ownBind_line_timeout",callback,"");

                }else {

                    loginFailCommit("ownLogin_line_timeout",callback,"");

                }
            }
        });
    }

    private static void linelogin(String result, HttpRequestCallback callback) {


                // Type 2 is recorded before the bind branch reads the stored string back for
                // saveUser.
                LoginInfoUtil.setLastLoginType(2);
                if (EventUtils.getIntance().isBind()) {



                    loginSuccCommit(result,"",LoginInfoUtil.getLastLoginTypeStr(),"", callback);

                    AfFbEvent.doEvent("ownBind_line_success",null,null,null);
                    //绑定成功的提示
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"绑定成功");
                    }
                } else {


                    loginSuccCommit(result,"ownLogin_line_success","line","", callback);
                    //登录成功的提示
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"登录成功");
                    }
                }
    }

    /**
     * Unlike the other providers, Google failures skip loginFailCommit and bindFailCommit. Events
     * use the six-argument doEvent with explicit fb_, af_ and fire_ names, and both failure kinds
     * also send UserControl message 112 with ACTION_LOGIN_FAILED, even during a bind.
     */
    static void doGoogleLogin(final Map<String, String> params, final Class clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                googlelogin(result, callback);
            }

            @Override    //登录失败的自动测试提示
            public void onFail(String error) {
                    // The parameter bundles are built before the bind check because both branches
                    // report the same error text.
                    Bundle fbParams = new Bundle();
                    fbParams.putString("fb_message", error);
                    //af登录失败信息上报
                    Map<String, Object> afParams = new HashMap<>();
                    afParams.put("af_message", error);
                    //firebase登录失败信息上报
                    Bundle fireParams = new Bundle();
                    fireParams.putString("fire_message", error);

                if (EventUtils.getIntance().isBind()){

                    AfFbEvent.doEvent("fb_ownBind_google_failure", "af_ownBind_google_failure", "fire_ownBind_google_failure", fbParams, afParams, fireParams);
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"绑定失败");
                    }
                }else {
                    AfFbEvent.doEvent("fb_ownLogin_google_failure", "af_ownLogin_google_failure", "fire_ownLogin_google_failure", fbParams, afParams, fireParams);
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"登录失败");
                    }

                }

                // The caller gets the raw error here, while onError below always substitutes the
                // localized login_failed string.
                callback.onFail(error);
                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
            }
            @Override
            public void onError(String error) {
                if (EventUtils.getIntance().isBind()){

                    AfFbEvent.doEvent("fb_ownBind_google_timeout", "af_ownBind_google_timeout", "fire_ownBind_google_timeout", null, null, null);
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"绑定失败");
                    }
                } else {
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"登录失败");
                    }
                    AfFbEvent.doEvent("fb_ownLogin_google_timeout", "af_ownLogin_google_timeout", "fire_ownLogin_google_timeout", null, null, null);

                }
                // Reads GMSDK.getActivity() resources without a null check, unlike the toasts
                // above.
                callback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
                SDKLog.e(TAG, "activite error..." + error);
                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");

            }
        });
    }

    /**
     * Any reply goes straight to loginSuccCommit with an empty event name and a fixed login type
     * string, so no login event is sent and the last login type is not changed here. Failures send
     * no analytics, only the callback and UserControl message 112.
     */
    static void doQooLogin(final Map<String, String> params, final Class clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                loginSuccCommit(result,"","qooapp","", callback);
            }

            @Override
            public void onFail(String error) {
                callback.onFail(error);
                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
            }

            @Override
            public void onError(String error) {
                callback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
                SDKLog.e(TAG, "activite error..." + error);
                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
            }
        });
    }

    //用于账号登录与三方登录的登录通用方法
    static void loginSuccCommit(String result,String eventName,String loginType,String accountName,HttpRequestCallback callback){
        // Steps run in this order: login event, saveUser, retention and registration reports, then
        // the closed-account check and callbacks. Any exception, including a JSON parse error on
        // result, ends in the catch, which gives the caller the localized login_failed text.
        try {
            JSONObject obj= new JSONObject(result);
            // The default "" is used only for the analytics parameters below.
            String uid = obj.has("uid")?obj.getString("uid"):"";
            String close_type="";
            String close_remark="";


            // Bind paths pass "" to suppress this event and send their own ownBind_* event
            // afterwards.
            if(!eventName.isEmpty()){
                Bundle fbParams = new Bundle();
                fbParams.putString("fb_userId", uid);
                Map<String, Object> afParams = new HashMap<>();
                afParams.put("af_userId", uid);
                Bundle fireParams = new Bundle();
                fireParams.putString("fire_userId", uid);

                AfFbEvent.doEvent(eventName, fbParams, afParams, fireParams);
            }

            // saveUser must run before sendLoginSuccCallBack, because the real-name check reads
            // the stored user from Config. saveUser catches its own errors, so a failed save does
            // not stop the login here.
            saveUser(result,loginType,accountName);

            // "days" is read without a has() check, so a reply without it ends this method here,
            // after the user was already saved, with the login failure callback.
            if (obj.getInt("days") != 0) {
                // A days value of 2, 3 or 7 fires the matching retention event; any other non-zero
                // value reaches doAppflyerLeft and does nothing.
                doAppflyerLeft(obj.getInt("days"));
            }
            if (obj.getBoolean("new_user")) {
                // For a new user, the null argument makes doGetLoginTypeAndEvent delegate to
                // GmHttpManager.doGetLoginTypeAndEvent().
                doGetLoginTypeAndEvent(null);
            }

            // Missing close fields default to "", which sendLoginSuccCallBack treats as an open
            // account.
            if (obj.has("close_type")) {
                close_type = obj.getString("close_type");
            }
            if (obj.has("close_remark")) {
                close_remark = obj.getString("close_remark");
            }
            // The success path needs "token" and "uid" and the steps above need "days" and
            // "new_user"; if any is missing, getString, getInt or getBoolean throws and the catch
            // reports the login as failed.
            sendLoginSuccCallBack(obj.getString("token"), obj.getString("uid"), close_type, close_remark, result, callback);

        } catch (Exception e) {
            SDKLog.e(TAG, "activite error...", e);
            // Reads GMSDK.getActivity() resources, so an activity must be set when a login fails
            // here.
            callback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
        }
    }

    /**
     * Builds a fresh User from the reply instead of updating the stored one, so nothing from an
     * earlier user is copied over.
     */
    static void saveUser(String result, String loginType,String accountName) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
            User user = new User();
            user.setToken(obj.getString("token"));
            user.setUid(obj.getString("uid"));
            user.setNickname(obj.optString("nickname"));
            // The reply's face value is stored through setSid.
            user.setSid(obj.optString("face"));
            // The last login time is the current epoch milliseconds written as a decimal string.
            user.setLastTime(new Date().getTime() + "");
            // An empty loginType falls back to the stored last login type string; the bind and
            // password-reset paths pass "".
            if (StringUtils.isEmpty(loginType)) {
                user.setLoginType(LoginInfoUtil.getLastLoginTypeStr());
            } else {
                user.setLoginType(loginType);
            }

            // "paid" and "close_type" are optional and keep the User defaults when absent, and a
            // missing nickname or face is stored as ""; token and uid are required and a missing
            // one drops the whole save into the catch.
            if (obj.has("paid")) {
                user.setPaid(obj.getBoolean("paid"));
            }

            if (obj.has("close_type")) {
                user.setClose_type(obj.getString("close_type"));
            }

            // An empty accountName leaves the account name unset; only account login and
            // registration pass a user name.
            if(!StringUtils.isEmpty(accountName)){
                user.setAccountName(accountName);
            }

            // The AppsFlyer customer user id is set before the user is published to Config and
            // written to file. An exception at any earlier step skips all three.
            AppsFlyerLib.getInstance().setCustomerUserId(obj.getString("uid"));
            Config.getInstance().setmUser(user);
            FileUserInfoManager.getInstance().saveUser(user);
        } catch (Exception e) {
            // Failures are only logged; the caller is not told that the save failed.
            SDKLog.e(TAG, "activite error...", e);
        }
    }

    private static void googlelogin(String result, HttpRequestCallback callback) {
                LoginInfoUtil.setLastLoginType(1);


                if (EventUtils.getIntance().isBind()) {

                    loginSuccCommit(result,"",LoginInfoUtil.getLastLoginTypeStr(),"", callback);

                    AfFbEvent.doEvent("ownBind_google_success",null,null,null);
                    //绑定成功的提示
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"绑定成功");
                    }
                } else {


                    loginSuccCommit(result,"ownLogin_google_success","google","", callback);
                    //登录成功的提示
                    if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                        ToastUtil.toast(GMSDK.getActivity(),"登录成功");
                    }
                }
    }

    /**
     * Reports a completed registration on all three channels, tagging each with the registration
     * method string taken from the login-type reply.
     */
    private static void doAppflyerRegist(String method) {
        SDKLog.e(TAG, "上报注册方式");

        //fb上报注册方式
        Bundle fbParams = new Bundle();
        fbParams.putString("fb_registration_method", method);
        //af上报注册方式
        Map<String, Object> afParams = new HashMap<>();
        afParams.put("af_registration_method", method);
        //firebase上报注册方式
        Bundle fireParams = new Bundle();
        fireParams.putString("fire_registration_method", method);

        AfFbEvent.doEvent("fb_mobile_complete_registration", "af_complete_registration", "fire_complete_registration", fbParams, afParams, fireParams);
    }

    private static void doAppflyerLeft(int days) {
        // Example: days 2 sends the nextday events, 3 the thirdday events and 7 the weekday
        // events; any other value sends nothing.
        switch (days) {
            case 2:

                //fb上报第二天
                AfFbEvent.doEvent("fb_nextday_left", "af_nextday_left", "fire_nextday_left", null, null, null);
                break;
            case 3:

                //fb上报第三天
                AfFbEvent.doEvent("fb_thirdday_left", "af_thirdday_left", "fire_thirdday_left", null, null, null);
                break;
            case 7:

                //fb上报第7天
                AfFbEvent.doEvent("fb_weekday_left", "af_weekday_left", "fire_weekday_left", null, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * When status is true the reply is parsed into a LoginTypeBean, stored in Config, and the raw
     * reply goes to onSuccess. A false status sends the whole raw JSON to onFail rather than an
     * error message, and a parse error sends "". A null callback is allowed on the reply path.
     */
    static void doGetLastLoginType(Map<String, String> params, Class<?> clzz, final HttpRequestCallback httpRequestCallback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    SDKLog.d(TAG, "doGetLastLoginType result：" + result);
                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("status")) {
                        LoginTypeBean loginTypeBean = GsonUtil.parseJsonWithGson(result, LoginTypeBean.class);
                        Config.getInstance().setmLoginTypeBean(loginTypeBean);
                        if(httpRequestCallback!=null) {
                            httpRequestCallback.onSuccess(result);
                        }
                    } else {
                        if(httpRequestCallback!=null)
                            httpRequestCallback.onFail(result);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    if (httpRequestCallback != null) {
                        httpRequestCallback.onFail("");
                    }
                }
            }

            @Override
            public void onFail(String error) {
                httpRequestCallback.onFail(error);
            }
        });
    }

    /**
     * With null params this delegates to GmHttpManager.doGetLoginType(). Otherwise it posts and,
     * when status is true, replaces Config's LoginTypeBean. Failures and parse errors are only
     * logged or dropped, and nothing is returned to the caller.
     */
    static void doGetLoginType(Map<String, String> params) {
        if(params==null) {
            GmHttpManager.doGetLoginType();
        } else {
            HttpProxy.post(params, null, new HttpRequestCallback() {

                @Override
                public void onSuccess(String result) {
                    try {
                        SDKLog.d(TAG, "doGetLoginType result：" + result);
                        JSONObject obj = new JSONObject(result);
                        if (obj.getBoolean("status")) {
                            LoginTypeBean loginTypeBean = GsonUtil.parseJsonWithGson(result,LoginTypeBean.class);
                            Config.getInstance().setmLoginTypeBean(loginTypeBean);
                        }
                    } catch (Exception e) {
                        SDKLog.e(TAG, "activite error...", e);
                    }
                }

                @Override
                public void onFail(String error) {

                }
            });
        }
    }

    /**
     * With null params this delegates to GmHttpManager.doGetLoginTypeAndEvent(). Otherwise, when
     * status is true, it stores login_type in Config and reports it through doAppflyerRegist as
     * the registration method.
     */
    static void doGetLoginTypeAndEvent(Map<String, String> params) {
        if(params==null) {
            GmHttpManager.doGetLoginTypeAndEvent();
        } else {
            HttpProxy.post(params, null, new HttpRequestCallback() {

                @Override
                public void onSuccess(String result) {
                    try {
                        SDKLog.d(TAG, "doGetLoginTypeAndEvent result：" + result);
                        JSONObject obj = new JSONObject(result);
                        if (obj.getBoolean("status")) {
                            SDKLog.e(TAG, "获取注册方式成功");
                            String login_type = obj.getString("login_type");
                            Config.getInstance().setLoginType(login_type);
                            doAppflyerRegist(login_type);
                        }
                    } catch (Exception e) {
                        SDKLog.e(TAG, "activite error...", e);
                    }
                }

                @Override
                public void onFail(String error) {

                }
            });
        }
    }

    /**
     * This overload with a callback passes only the login_type string to onSuccess, not the reply.
     * A false status and any parse error are both reported as "NetWork Error", while a request
     * failure passes the original error.
     */
    static void doGetLoginType(Map<String, String> params, final HttpRequestCallback httpRequestCallback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    SDKLog.d(TAG, "doGetLoginTypeAndEvent result：" + result);
                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("status")) {
                        String login_type = obj.getString("login_type");
                        Config.getInstance().setLoginType(login_type);
                        httpRequestCallback.onSuccess(login_type);
                    } else {
                        httpRequestCallback.onFail("NetWork Error");
                    }
                } catch (Exception e) {
                    httpRequestCallback.onFail("NetWork Error");
                    SDKLog.e(TAG, "activite error...", e);
                }
            }

            @Override
            public void onFail(String error) {
                httpRequestCallback.onFail(error);
            }
        });
    }

    /**
     * isBind is passed on to register, where it skips the retention and new-user reports. A
     * request failure fires register_timeout on all three channels before the caller's onFail.
     */
    static void doRegister(final boolean isBind, final Map<String, String> params, final Class<?> clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                register(isBind, result, params, callback);
            }

            @Override
            public void onFail(String error) {
                AfFbEvent.doEvent("fb_register_timeout", "af_register_timeout", "fire_register_timeout", null, null, null);
                callback.onFail(error);
                SDKLog.e(TAG, "activite error..." + error);
            }
        });
    }

    /**
     * Records type 4 before parsing, so even a rejected or unreadable reply leaves the last login
     * type at 4.
     */
    private static void register(boolean isBind, String result, Map<String, String> params, HttpRequestCallback callback) {
        JSONObject obj = null;
        try {
            LoginInfoUtil.setLastLoginType(4);

            obj = new JSONObject(result);
            if (obj.getBoolean("status")) {
                AfFbEvent.doEvent("register_success", null, null, null);
                // The user is saved with type "account" and the user_name from the request params,
                // then doGetLoginType(null) refreshes the login types before the caller hears of
                // success.
                saveUser(result, "account", params.get("user_name"));
                doGetLoginType(null);
                if (!isBind) {
                    // For a registration that is not a bind, a reply without days throws after the
                    // user is saved, so the caller gets onFail and register_timeout is reported.
                    if (obj.getInt("days") != 0) {
                        doAppflyerLeft(obj.getInt("days"));
                    }
                    if (obj.getBoolean("new_user")) {
                        doGetLoginTypeAndEvent(null);
                    }
                }
                callback.onSuccess(result);
            } else {
                // An errorno that is present and equal to 0 marks a duplicate account; a missing
                // or different errorno counts as a general failure. If errortext is then absent,
                // the throw also reports register_timeout and sends the localized message.
                if (obj.has("errorno") && obj.getInt("errorno") == 0) {
                    //账号重复
                    AfFbEvent.doEvent("register_duplicates_failure", null, null, null);
                } else {
                    AfFbEvent.doEvent("register_failure", null, null, null);
                }
                callback.onFail(obj.getString("errortext"));
            }
        } catch (Exception e) {
            // Any exception, including an unparsable reply, is reported as register_timeout.
            AfFbEvent.doEvent("register_timeout", null, null, null);
            callback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
            SDKLog.e(TAG, "activite error...", e);
        }
    }

    /**
     * On a request failure the steps run in this order: test toast, the account timeout event on
     * three channels, CallBackManager code 112 with the error, then the caller's onFail.
     */
    static void doAccountLogin(final Map<String, String> params, final Class clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                accountLogin(params, result, callback);
            }

            @Override
            public void onFail(String error) {

                if( GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
                    ToastUtil.toast(GMSDK.getActivity(),"登陆失败");
                }

                AfFbEvent.doEvent("fb_ownLogin_account_timeout", "af_ownLogin_account_timeout", "fire_ownLogin_account_timeout", null, null, null);

                sendLoginFaildCallBack(error);
                callback.onFail(error);
                SDKLog.e(TAG, "activite error..." + error);
            }
        });
    }

    /**
     * Sets type 4 and requests the login types before loginSuccCommit. The request's user_name
     * becomes the saved account name.
     */
    private static void accountLogin(Map<String, String> params, String result, HttpRequestCallback callback) {
        LoginInfoUtil.setLastLoginType(4);
        doGetLoginType(null);//调用登录方式记录接口
        loginSuccCommit(result,"ownLogin_account_success","account",params.get("user_name"), callback);
    }

    /**
     * open_code names the provider in the event tags; for example, "google" gives
     * ownBind_google_success, ownBind_google_failure or ownBind_google_timeout. Events are sent
     * only while EventUtils.isBind() is true, but the callback runs either way.
     */
    static void doAccountBind(final String open_code, final Map<String, String> params, final Class<?> clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                accountbind(open_code, result, callback);
            }

            @Override
            public void onFail(String error) {
                callback.onFail(error);
                SDKLog.e(TAG, "activite error..." + error);

                // A request failure sends the prefixed fb_/af_/fire_ names through the
                // six-argument doEvent, while reply outcomes below use the single-name form.
                String event_tag= "ownBind_"+open_code+"_timeout";
                if (EventUtils.getIntance().isBind()){
                    AfFbEvent.doEvent("fb_"+event_tag, "af_"+event_tag, "fire_"+event_tag, null, null, null);

                }
            }
        });
    }

    /**
     * When status is true the user is saved with an empty type and name, so saveUser uses the
     * stored last login type and leaves the account name unset. The callback runs before the
     * event.
     */
    private static void accountbind(String open_code, String result, HttpRequestCallback callback) {

        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
            if (obj.getBoolean("status")) {
                saveUser(result, "", "");
                callback.onSuccess(result);

                String event_tag= "ownBind_"+open_code+"_success";
                if (EventUtils.getIntance().isBind()){
                    AfFbEvent.doEvent(event_tag, null, null, null);
                }
            } else {
                callback.onFail(obj.getString("errortext"));

                String event_tag= "ownBind_"+open_code+"_failure";
                if (EventUtils.getIntance().isBind()){
                    AfFbEvent.doEvent(event_tag, null, null, null);
                }
            }
        } catch (Exception e) {
            // The exception message goes to the caller as it is, for example a JSONException text
            // when the reply is not JSON.
            callback.onFail(e.getMessage());
            SDKLog.e(TAG, "activite error...", e);

            String event_tag= "ownBind_"+open_code+"_timeout";
            if (EventUtils.getIntance().isBind()){
                AfFbEvent.doEvent(event_tag, null, null, null);
            }
        }

    }

    /**
     * When status is true the user is saved from the reply with an empty type and name, which
     * refreshes Config's user before onSuccess. A false status passes errortext, and both
     * exceptions and request failures are reported as resetPassword_timeout.
     */
    static void doForgetPass(Map<String, String> params, Class<?> clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("status")) {
                        saveUser(result, "", "");
                        callback.onSuccess(result);
                        AfFbEvent.doEvent("resetPassword_success", null, null, null);

                    } else {
                        AfFbEvent.doEvent("resetPassword_failure", null, null, null);
                        callback.onFail(obj.getString("errortext"));
                    }
                } catch (Exception e) {
                    AfFbEvent.doEvent("resetPassword_timeout", null, null, null);
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String error) {
                AfFbEvent.doEvent("resetPassword_timeout", null, null, null);
                callback.onFail(error);
            }
        });
    }


    /**
     * Relays a status/errortext reply: the raw JSON on success, errortext on a false status, and
     * the exception message when the reply is not JSON or lacks status or errortext.
     */
    static void getDevicePayInfo(Map<String, String> params, Class<?> clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("status")) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFail(obj.getString("errortext"));
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Expects onSuccessObj to deliver a QuestionTotalInfo. A ClassCastException from the cast,
     * like any other exception, reaches onFail as its message; a false status passes errortext.
     */
    static void getQuestionTotal(Map<String, String> params, Class<?> clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccessObj(Object result) {
                try {
                    QuestionTotalInfo questionTotalInfo = (QuestionTotalInfo) result;
                    if (questionTotalInfo.status) {
                        callback.onSuccessObj(questionTotalInfo);
                    } else {
                        callback.onFail(questionTotalInfo.errortext);
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Same relay as getQuestionTotal for a CommonProblemsInfo result.
     */
    static void getQuestionComment(Map<String, String> params, Class<?> clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccessObj(Object result) {
                try {
                    CommonProblemsInfo commonProblemsInfo = (CommonProblemsInfo) result;
                    if (commonProblemsInfo.status) {
                        callback.onSuccessObj(commonProblemsInfo);
                    } else {
                        callback.onFail(commonProblemsInfo.errortext);
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Same relay as getQuestionTotal for a CommonProblemsSecondInfo result.
     */
    static void getQuestionCommentSecond(Map<String, String> params, Class<?> clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccessObj(Object result) {
                try {
                    CommonProblemsSecondInfo commonProblemsSecondInfo = (CommonProblemsSecondInfo) result;
                    if (commonProblemsSecondInfo.status) {
                        callback.onSuccessObj(commonProblemsSecondInfo);
                    } else {
                        callback.onFail(commonProblemsSecondInfo.errortext);
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String error) {
                callback.onFail(error);
            }
        });

    }

    /**
     * Same relay as getQuestionTotal for an AccountPlatBalanceInfo result.
     */
    static void getAccountPlatBalance(Map<String, String> params, Class<?> clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccessObj(Object result) {
                try {
                    AccountPlatBalanceInfo accountPlatBalanceInfo = (AccountPlatBalanceInfo) result;
                    if (accountPlatBalanceInfo.status) {
                        callback.onSuccessObj(accountPlatBalanceInfo);
                    } else {
                        callback.onFail(accountPlatBalanceInfo.errortext);
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Posts the heartbeat params and ignores both outcomes.
     */
    static void doHeartBeat(Map<String, String> params, Class<?> clzz, final HttpRequestCallback callback) {
        HttpProxy.post(params, clzz, new HttpRequestCallback() {

            @Override
            public void onSuccessObj(Object result) {
            }

            @Override
            public void onFail(String error) {
            }
        });
    }
}
