/*
 * Chooses and runs the SDK's login flow at startup. getLoginTypeAndLogin makes sure system
 * settings are loaded, then startLogin picks one of three routes: QooApp login, automatic login
 * (saved-token or guest fast login), or the LoginActivity screen. Each successful server login
 * then fetches the game gateway and reports it through CallBackManager with code 113. Failures
 * post a message to a main-thread handler that opens LoginActivity, with or without an error flag.
 * After a fresh settings fetch succeeds, checkDialog may also show the rating dialog when the
 * current time falls inside a configured date range.
 */
package com.global.sdk.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.global.sdk.GMSDK;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.ui.LoginActivity;
import com.global.sdk.ui.dialog.DialogPresenter;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.QooAppCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面跳转管理
 */
public class LoginManager {
    private static final String TAG = "LoginManager";

    /**
     * Lazily created single instance; only getInstance assigns it.
     */
    private static LoginManager mInstance;

    /**
     * Creates the instance on first use; the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static LoginManager getInstance() {
        if (mInstance == null) {
            synchronized (LoginManager.class) {
                if (mInstance == null) {
                    mInstance = new LoginManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Bound to the main looper, so LoginActivity is always started from the UI thread, whatever
     * thread posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message code picks the screen: 2 opens LoginActivity plainly, 4 opens it with
            // the showError extra. Codes not listed here do nothing.
            switch (msg.what) {
                case 2:
                    Intent intent = new Intent(GMSDK.getActivity(), LoginActivity.class);
                    GMSDK.getActivity().startActivity(intent);
                    break;
                case 4:
                    Intent intent1 = new Intent(GMSDK.getActivity(), LoginActivity.class);
                    // The only difference from case 2 is this extra, with the value 1, which
                    // LoginActivity receives.
                    intent1.putExtra("showError", 1);
                    GMSDK.getActivity().startActivity(intent1);
                    break;
            }
        }
    };

    /**
     * 获取是否直接登陆
     */
    public void getLoginTypeAndLogin() {
        SDKLog.d(TAG, "开始获取设置");
        // 获取系统设置
        if (Config.getInstance().getSetting() == null) {
            // Settings are fetched only when none are cached. startLogin runs on both success and
            // failure, so login goes ahead without settings. checkDialog runs only after a
            // successful fresh fetch, never when settings were already cached.
            GameHttpManager.doGetSysSetting(new HttpRequestCallback() {
                @Override
                public void onSuccess(String s) {
                    SDKLog.d(TAG, "开始获取设置 onSuccessObj");
                    startLogin();
                    checkDialog();
                }

                @Override
                public void onFail(String e) {
                    SDKLog.d(TAG, "开始获取设置 onFail" + e);
                    // A failed fetch skips checkDialog but still starts login.
                    startLogin();
                }
            });
        } else {
            SDKLog.d(TAG, "getSetting() != null");
            startLogin();
        }

    }


    /**
     * 检测强评是否弹出
     */
    private void checkDialog() {
        // time_interval must hold two yyyy-MM-dd dates joined by a comma; without a comma, time[1]
        // throws. Each date is parsed to local midnight. The check is strict, so the dialog shows
        // after the start day's midnight and stops at the end day's midnight, which excludes the
        // end day itself.
        if (Config.getInstance().getSetting().getEvaluation().getTime_interval() != null) {
            String[] time = Config.getInstance().getSetting().getEvaluation().getTime_interval().split(",");
            String startTime = time[0];
            String endTime = time[1];
            long start = getStringToDate(startTime, "yyyy-MM-dd");
            long end = getStringToDate(endTime, "yyyy-MM-dd");
            //是否在强评期间
            long now = System.currentTimeMillis();
            if (start < now && now < end) {
                DialogPresenter.gotoAccessDialog();
            }
        }
    }

    /**
     * Parses with the default locale and time zone. On a ParseException the stack trace is printed
     * and the current time is returned instead. An unparsable start date therefore lands just
     * before now, and an unparsable end date never lies after a later now.
     */
    public static long getStringToDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    /**
     * 是否QOO登录
     */
    private void startLogin() {
        // The Qoo flag takes precedence. Only when it is off does the only-fast-login flag choose
        // between silent login and the LoginActivity screen.
        if (Config.getInstance().getQoo()) {
            SDKLog.d("测试", "QOO login");
            // QOO登录
            doQooLogin();
        } else {
            //是否仅仅快登
            if (Config.getInstance().isOnlyFastLogin()) {
                doLogin();
            } else {
                Intent intent = new Intent(GMSDK.getActivity(), LoginActivity.class);
                GMSDK.getActivity().startActivity(intent);
            }
        }
    }

    private void doLogin() {
        SDKLog.d(TAG, "开始查询本地文件，执行登录");
        // The last saved user decides the route. A user with a token gets a token login; a user
        // without a token goes straight to the error screen (code 4); no saved user gets a guest
        // fast login.
        User lastUser = FileUserInfoManager.getInstance().getLastUser();
        if (lastUser != null) {
            SDKLog.e(TAG, "lastUser != null");
            if (!TextUtils.isEmpty(lastUser.getToken())) {
                SDKLog.e(TAG, "doTokenLogin .... ");
                // Analytics event for the automatic login, sent before the request.
                AfFbEvent.doEvent("fb_auto_viewLogin", "af_auto_viewLogin", "fire_auto_viewLogin", null, null, null);
                // On success the gateway is fetched next, and only its response reaches the game
                // through callback 113. A failure of either request shows the plain login screen
                // (code 2).
                GmHttpManager.doTokenLogin(lastUser.getLoginType(), lastUser.getToken(), new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String s) {
                        //获取角色网关
                        GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                            @Override
                            public void onSuccess(String s) {
                                SDKLog.e(TAG, "ACTION_LOGIN_SUCC_URL");
                                CallBackManager.makeCallBack(113, s);
                            }

                            @Override
                            public void onFail(String e) {
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }

                    @Override
                    public void onFail(String e) {
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String e) {
                        // An error, unlike a failure, shows the screen with the error flag (code
                        // 4).
                        super.onError(e);
                        Message msg = new Message();
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    }

                });
            } else {
                Message msg = new Message();
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        } else {
            SDKLog.e(TAG, "lastUser == null");
            // Analytics event for the guest route, sent before the fast login.
            AfFbEvent.doEvent("fb_selectLogin_guest", "af_selectLogin_guest", "fire_selectLogin_guest", null, null, null);
            // Same chain as the token route: fast login, then gateway, then callback 113. Any
            // failure posts code 2.
            GmHttpManager.doFastLogin(GMSDK.getActivity(), new HttpRequestCallback() {
                @Override
                public void onSuccess(String s) {
                    //获取角色网关
                    GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String s) {
                            SDKLog.e(TAG, "ACTION_LOGIN_SUCC_URL");
                            CallBackManager.makeCallBack(113, s);
                        }

                        @Override
                        public void onFail(String e) {
                            Message msg = new Message();
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        }
                    });
                }

                @Override
                public void onFail(String e) {
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }

            });

        }
    }

    /**
     * Initializes the QooApp SDK with the current activity. The user data it returns becomes the
     * input for the server-side Qoo login.
     */
    private void doQooLogin() {
        QooAppOpenSDK.initialize(new QooAppCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("测试", "response=" + result);
                String userId = null;
                String userName = null;
                String userPic = null;
                Boolean isAnonymous = false;
                // Fields are read in order. If one is missing, the JSONException stops the reads:
                // for example, a missing avatar leaves userPic null and isAnonymous false, even
                // when is_anonymous was present.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    userId = data.getString("user_id");
                    userName = data.getString("name");
                    userPic = data.getString("avatar");
                    isAnonymous = data.getBoolean("is_anonymous");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The server login receives whatever values were parsed, including nulls from a
                // partial parse.
                GmHttpManager.doQooLogin(userId, userName, userPic, isAnonymous, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String s) {
                        //获取角色网关
                        GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                            @Override
                            public void onSuccess(String s) {
                                // The game gets the login callback before purchases are restored,
                                // so restoring never delays login.
                                CallBackManager.makeCallBack(113, s);
                                // 恢复商品
                                QooAppOpenSDK.getInstance().restorePurchases(new QooAppCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        JSONArray jsonArray;
                                        try {
                                            Log.d("测试", "restorePurchases response= " + response);
                                            // The response must carry a data array of objects with
                                            // purchase_id and token. A malformed entry throws out
                                            // of the loop, and the entries after it are not
                                            // consumed.
                                            jsonArray = new JSONObject(response).getJSONArray("data");
                                            String purchase_id;
                                            String token; // 订单号：purchase_id；订单验证 token：token
                                            if (jsonArray != null) {
                                                int length = jsonArray.length();
                                                for (int i = 0; i < length; i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    purchase_id = jsonObject.getString("purchase_id");
                                                    token = jsonObject.getString("token");
                                                    // 恢复完成之后告知系统消除商品
                                                    QooAppOpenSDK.getInstance().consume(new QooAppCallback() {
                                                        @Override
                                                        public void onSuccess(String consumeResponse) {
                                                            Log.d("测试", "response = " + consumeResponse);
                                                            QooAppOpenSDK.getInstance().closePaymentUI();
                                                        }

                                                        @Override
                                                        public void onError(String error) {
                                                            Log.e("测试", "error = " + error);
                                                        }
                                                    }, purchase_id, token); // 参数：订单号、订单验证 token
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                }); // 当你的 app 需要恢复商品购买信息时调用
                            }

                        });
                    }

                    @Override
                    public void onFail(String e) {
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }

                });
            }

            @Override
            public void onError(String error) {
                // An initialization error is only logged; neither a login screen nor a game
                // callback follows.
                Log.d("测试", "error=" + error);
            }
        }, GMSDK.getActivity());


    }
}
