/*
 * Static entry point that a game calls for login, payment, sharing, tracking events and support
 * screens, with results returned as numeric codes through CallBackManager. initApplication starts
 * AppsFlyer and Twitter. initMainActivity stores the activity, reads config into the Config
 * singleton (Qoo channel, orientation, game id), and starts advertising-id polling, two play-time
 * counters, the heartbeat and the system-settings fetch. Most later calls either open a screen on
 * the stored activity or forward to a manager, choosing the landscape or portrait screen from the
 * stored flag. In the Qoo channel, several Google-billing and binding calls answer 1101 instead of
 * running. The counters keep their minutes in SharedPreferences across launches and raise the
 * rating dialog at configured thresholds.
 */
package com.global.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.base.EventInfo;
import com.global.sdk.googleutil.BillingManager;
import com.global.sdk.googleutil.PurchaseList;
import com.global.sdk.googleutil.RegistrationConfig;
import com.global.sdk.landui.LandBindAndKefuActivity;
import com.global.sdk.landui.LandOnlineCustomerActivity;
import com.global.sdk.landui.LandShareActivity;
import com.global.sdk.landui.LandVideoPlayActivity;
import com.global.sdk.landui.LandVipActivity;
import com.global.sdk.listenner.GlobalCallback;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.listenner.NotifyFaiedCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GMCallback;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.manager.LoginManager;
import com.global.sdk.model.AccountPlatBalanceInfo;
import com.global.sdk.model.OrderInfoBean;
import com.global.sdk.model.PayNotifyBean;
import com.global.sdk.model.ShareBean;
import com.global.sdk.model.TranslationBean;
import com.global.sdk.mycard.MyCardPay;
import com.global.sdk.permission.PermissionUtils;
import com.global.sdk.permission.request.CheckPermission;
import com.global.sdk.permission.request.IRequestPermissions;
import com.global.sdk.permission.request.RequestPermissions;
import com.global.sdk.permission.requestresult.IRequestPermissionsResult;
import com.global.sdk.permission.requestresult.RequestPermissionsResultSetApp;
import com.global.sdk.ui.BindAndKefuActivity;
import com.global.sdk.ui.GooglePayManager;
import com.global.sdk.ui.LoginActivity;
import com.global.sdk.ui.NewH5Activity;
import com.global.sdk.ui.NormalQuestionActivity;
import com.global.sdk.ui.ShareActivity;
import com.global.sdk.ui.VideoPlayActivity;
import com.global.sdk.ui.bridge.CreateOrderInfo;
import com.global.sdk.ui.dialog.DialogPresenter;
import com.global.sdk.ui.dialog.GameExitDialog;
import com.global.sdk.ui.dialog.NewPermissionsNoticeDialog;
import com.global.sdk.ui.kf.KeFuActivity;
import com.global.sdk.util.CheckApkExist;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.GlobalUtil;
import com.global.sdk.util.HeartLinkCount;
import com.global.sdk.util.PayInfoOrder;
import com.global.sdk.util.SharedPreferencesUtil;
import com.global.sdk.util.StringUtils;
import com.global.sdk.util.ToastUtil;
import com.global.sdk.util.UrlUtils;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.naver.glink.android.sdk.Glink;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.QooAppCallback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the object returned by getInstance holds no state of its own; the
 * stored activity, the schedulers and the handler all live in static fields.
 */
public class GMSDK {

    private static GMSDK mInstance;
    /**
     * Activity used by every screen launch, dialog and toast below. setMainActivity,
     * initMainActivity and onResume set it, and it stays null until one of them runs.
     */
    private static Activity mActivity;
    private static Application mApplication;
    private static final String TAG = GMSDK.class.getName();
    /**
     * Each scheduler is stopped and replaced when its start method runs again, so calling init
     * more than once still leaves one task of each kind.
     */
    private static ScheduledExecutorService payFailedExecutor;
    private static ScheduledExecutorService timeExecutor;
    private static Timer saveTimer;
    //权限必须
    private static IRequestPermissions requestPermissions = RequestPermissions.getInstance();
    /**
     * requestPermissions asks through the field above, and onRequestPermissionsResult uses this
     * one to decide whether the grant succeeded.
     */
    private static IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();
    private static BillingManager mBillingManager;

    /**
     * Polls on the main thread for the advertising id that AppsFlyer keeps in its properties.
     * Until the id appears it re-posts message 1 every 100 ms.
     */
    private static Handler adIdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled; other what values are ignored.
            if (msg.what == 1) {
                String id = AppsFlyerProperties.getInstance().getString("advertiserId");
                Log.d(TAG, "Gaid" + id);
                // The literal text "null" is treated the same as a missing id.
                if (id != null && !id.isEmpty() && !id.equals("null")) {
                    // Once an id exists it is stored and the user control and the game are told
                    // with 100. First open is logged and activation is reported. No new message is
                    // posted, so polling ends here.
                    Config.getInstance().setAd(id);
                    // 初始化用户的AD信息
                    UserControl.sendMsg(100);
                    CallBackManager.makeCallBack(100);
                    // 统计激活日志
                    boolean isFirstOpen = SharedPreferencesUtil.getBoolean("gm_is_first_to_open", true);
                    if (isFirstOpen) {
                        AfFbEvent.doEvent("fb_first_open", "af_first_open", "fire_first_open", null, null, null);
                        SharedPreferencesUtil.saveBoolean("gm_is_first_to_open", false);
                    }
                    GmHttpManager.doActiveGame();
                } else {
                    // The Qoo channel does not wait for an id: it stores an empty one and runs the
                    // same steps at once.
                    if (Config.getInstance().getQoo()) {
                        Config.getInstance().setAd("");
                        UserControl.sendMsg(100);
                        CallBackManager.makeCallBack(100);
                        // 统计激活日志
                        boolean isFirstOpen = SharedPreferencesUtil.getBoolean("gm_is_first_to_open", true);
                        if (isFirstOpen) {
                            AfFbEvent.doEvent("fb_first_open", "af_first_open", "fire_first_open", null, null, null);
                            SharedPreferencesUtil.saveBoolean("gm_is_first_to_open", false);
                        }
                        GmHttpManager.doActiveGame();
                    } else {
                        // Any other channel keeps polling with no limit until an id arrives.
                        Message message = new Message();
                        message.what = 1;
                        adIdHandler.sendMessageDelayed(message, 100); // 100毫秒循环
                    }
                }

            }
        }
    };


    /**
     * Creates one GMSDK lazily, using a double-checked lock on the class.
     */
    public static GMSDK getInstance() {
        if (mInstance == null) {
            synchronized (GMSDK.class) {
                if (mInstance == null) {
                    mInstance = new GMSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * The numeric codes sent below (100, 101, 511, 512, 1101 and others) reach the game through
     * the listener passed here.
     */
    public static void setCallBack(GMCallback callback) {
        CallBackManager.getInstance().setCallback(callback);
    }

    /**
     * Only stores the activity and skips all of the setup that initMainActivity runs.
     */
    public static void setMainActivity(Activity a) {
        mActivity = a;
    }

    /**
     * A null activity is logged and ignored. The order matters: the activity and config are stored
     * first because initAdInfo, initNaver and the dialogs read getActivity(), and the Qoo flag is
     * set before getPurchaseList, which checks it. onRequestPermissionsResult can run this again.
     * Each timer start cancels its previous task, so a second run does not double them.
     */
    public static void initMainActivity(Activity a) {
        if (a == null) {
            Log.d(TAG, "[ERROR] activity is null");
            return;
        }
        SDKLog.e("AfFbEvent", a.getLocalClassName());
        mActivity = a;


        //初始化配置参数
        ConfigManager.getInstance();
        // In auto-test mode the config is switched to its test state and a loading toast is shown.
        if (ConfigManager.autoTestMode(a)) {
            ConfigManager.getInstance().setAutoTestStatus();
            ToastUtil.toast(getActivity(), "正在加载");
        }
        // Only a qoo/confirm value of exactly "1" selects the Qoo channel. Any other value,
        // including a missing one, counts as the standard channel and starts Google billing.
        if (!StringUtils.isEquals(ConfigManager.getInstance().getValue("qoo", "confirm"), "1")) {
            Log.d(TAG, "not qoo channel");
            Config.getInstance().setQoo(false);
            GooglePayManager.getInstance().initGoogleBilling();
        } else {
            Log.d(TAG, "qoo channel");
            Config.getInstance().setQoo(true);
        }

        // Orientation is read only here. Share, bind and other screens choose their landscape or
        // portrait variant from this flag, so a later rotation does not change the choice.
        if (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Config.getInstance().setLandscape(true);
        } else {
            Config.getInstance().setLandscape(false);
        }
        //插入gameid
        Config.getInstance().setGameId(ConfigManager.getInstance().getGameid());
        SDKLog.d(TAG, "当前时区" + GlobalUtil.getCurrentTimeZone());
        // AppLovin is started with getActivity(), which is why mActivity is assigned above first.
        initAdInfo();
        closeAndroidPDialog();
        // Polling starts only when no usable advertising id is stored yet.
        getGaId();
        initNaver();

        // Starts the one-minute game counter, the five-minute app counter and the heartbeat, in
        // that order.
        doSaveTime();
        readSyAndCountAppTime();
        doHeartbeat();

        // The purchase list result is only logged here. In the Qoo channel this call sends 1101
        // instead of listing.
        getPurchaseList(new GlobalCallback() {
            @Override
            public void onSuccess(String message) {
                SDKLog.d(TAG, "doPurchaseListDone=" + message);
            }

            @Override
            public void onFailed(String errorMsg) {
                SDKLog.d(TAG, "doPurchaseListDone=" + errorMsg);
            }
        });
        // 统计打开游戏事件
        AfFbEvent.doEvent("fb_open_game", "af_open_game", "fire_open_game", null, null, null);

        // Reports whether the user allows notifications; a check that throws counts as disabled.
        if (isNotificationEnabled(a)) {
            AfFbEvent.doEvent("fb_push_authorized", "af_push_authorized", "fire_push_authorized", null, null, null);
            SDKLog.d(TAG, "推送开启");
        } else {
            AfFbEvent.doEvent("fb_push_unauthorized", "af_push_unauthorized", "fire_push_unauthorized", null, null, null);
            SDKLog.d(TAG, "推送关闭");
        }

        // Settings may still be unset at this point. The fetch below fills them, and the counters
        // and doSpot skip their settings checks while they are null.
        if (Config.getInstance().getSetting() == null) {
            Log.e(TAG, "未设置");
        }
        GameHttpManager.doGetSysSetting(new HttpRequestCallback() {
            @Override
            public void onSuccess(String msg) {
                SDKLog.d(TAG, "开始获取设置 onSuccessObj");
                // Ads are preloaded only when the settings mark the IP as overseas; otherwise only
                // an event is logged.
                if (Config.getInstance().isOverSeaIp()) {
                    ADSDK.getInstance().preLoadAds();
                } else {
                    AfFbEvent.doEvent("ads_request_china");
                }
            }

            @Override
            public void onFail(String error) {
                SDKLog.d(TAG, "开始获取设置 onFail");
            }
        });
    }

    /**
     * Counts game minutes across launches in SharedPreferences and shows the rating dialog when
     * the count reaches a configured play_time value. Runs on a Timer thread: the first tick is
     * immediate, then one every 60 s.
     */
    private static void doSaveTime() {
        //记录游戏运行时长并在此检测相关配置 用于弹窗
        if (saveTimer != null) {
            saveTimer.cancel();
        }
        saveTimer = new Timer();
        saveTimer.schedule(new TimerTask() {
            //创建一个TimeTask的子类，复写run方法实现特定的任务然后开启定时任务
            @Override
            public void run() {
                // 记录时长
                int time = SharedPreferencesUtil.getInt(EventInfo.SP_GAME_LIVE_TIME, 0);
                // The count is saved before the check. A stored 4 becomes 5 on this tick and
                // matches a play_time entry of 5.
                time += 1;
                SharedPreferencesUtil.save2Int(EventInfo.SP_GAME_LIVE_TIME, time);
                // Each play_time entry is compared for equality with the minute count, so each
                // threshold fires once, on the tick that reaches it. For "5,30" the dialog comes
                // up at minutes 5 and 30. A non-number entry is caught below and ends that tick.
                try {
                    // The check is skipped when settings are missing or play_time is empty. A null
                    // evaluation throws inside the try and ends only this tick; the timer keeps
                    // running.
                    if (Config.getInstance().getSetting() != null && !Config.getInstance().getSetting().getEvaluation().getPlay_time().equals("")) {
                        String[] timeList = Config.getInstance().getSetting().getEvaluation().getPlay_time().split(",");
                        for (int i = 0; i < timeList.length; i++) {
                            if (SharedPreferencesUtil.getInt(EventInfo.SP_GAME_LIVE_TIME, 0) == Integer.parseInt(timeList[i])) {
                                // In the background the dialog waits: the flag makes onResume show
                                // it. In the foreground it is posted to the UI thread, because
                                // this code runs on the timer thread.
                                if (GlobalUtil.isBackground(GMSDK.getActivity())) {
                                    Config.getInstance().setShouldSHowAccess(true);
                                } else {
                                    GMSDK.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogPresenter.gotoAccessDialog();
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 60 * 1000);
    }

    /*** 判断通知权限是否开启 **/
    private static boolean isNotificationEnabled(Context context) {
        boolean isOpened = false;
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            isOpened = manager.areNotificationsEnabled();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    /***获取fcm token**/
    public static void getFcmToken() {
        // Asks Firebase for the instance token asynchronously. A failed task is only logged, and
        // an empty token is never sent to the server.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() { @Override public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.i("isFcm", "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            if (!token.isEmpty()) {
                                GameHttpManager.pushFcmToken(token);
                            }
                        }
                    });
    }

    /**
     * Application-level setup. It keeps the Application, then starts AppsFlyer with the key from
     * ConfigManager and a conversion listener whose callbacks all do nothing, then sets up
     * Twitter. adIdHandler later reads the advertising id from AppsFlyer properties.
     */
    public static void initApplication(Application a) {
        mApplication = a;
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String err) {

            }

            @Override
            public void onAttributionFailure(String err) {
            }
        };

        AppsFlyerLib.getInstance().init(ConfigManager.getInstance().getAppflyers_key(), conversionListener, a);
        AppsFlyerLib.getInstance().startTracking(a);

        initTwitter(a);
    }

    private static void initTwitter(Context a) {
        // Twitter is set up with debug logging and debug mode on, using the consumer key and
        // secret read from ConfigManager.
        TwitterConfig config = new TwitterConfig.Builder(a)
                .logger(new DefaultLogger(Log.DEBUG))//enable logging
                .twitterAuthConfig(new TwitterAuthConfig(
                        ConfigManager.getInstance().getComsumerkey(),//pass the created app Consumer KEY
                        ConfigManager.getInstance().getComsumersecret()))//pass the created app Consumer SECRET)
                .debug(true)//enable debug mode
                .build();
        //finally initialize twitter with created configs
        Twitter.initialize(config);
    }


    /**
     * Null until an activity has been stored by one of the setters.
     */
    public static Activity getActivity() {
        return mActivity;
    }

    public static Application getApplication() {
        return mApplication;
    }

    /**
     * Returns true only when both storage permissions are already granted. Otherwise it shows the
     * notice dialog and returns false, and the real request happens when the user taps it. The
     * result comes back with REQUEST_CODE_STORAGE.
     */
    private static boolean requestPermissions() {
        final String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // An empty denied list means both permissions are held, so no dialog is shown.
        final List<String> deniedPermissions = CheckPermission.checkPermissionDenied(mActivity, permissions);
        if (deniedPermissions.size() == 0) {
            return true;
        }
        NewPermissionsNoticeDialog dialog = new NewPermissionsNoticeDialog(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请权限
                requestPermissions.requestPermissions(mActivity, permissions, PermissionUtils.REQUEST_CODE_STORAGE);
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Starts AppLovin on the stored activity and routes ad results to the game. A closed ad sends
     * 511 with status "1". A failed one sends 512 with the error code as the status; for error
     * code 3 the payload is {"status":"3"}.
     */
    private static void initAdInfo() {
        //初始化
        AppLovinSdk.initializeSdk(getActivity());
        ADSDK.getInstance().setADCallBack(new ADCallBack() {
            @Override
            public void onAdClosed(int adType, String entryPoint, String planId) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", "1");
                    Log.i("ADSDK", "doAdShowDone status=1");
                    CallBackManager.makeCallBack(511, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailed(int adType, int errorCode) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", String.valueOf(errorCode));
                    Log.i("ADSDK", "doAdShowDone status=" + errorCode);
                    CallBackManager.makeCallBack(512, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the MyCard payment flow receives activity results through this method.
        MyCardPay.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If this was the REQUEST_CODE_STORAGE request, a grant runs initMainActivity again on the stored
     * activity. A denial shows a toast and sends 101 to the user control and the game callback.
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // Results that arrive before any activity is stored are dropped.
        if (mActivity != null) {
            //如果成功
            if (requestPermissionsResult.doRequestPermissionsResult(mActivity, permissions, grantResults)) {
                AfFbEvent.doEvent("authority_system_agree", null, null, null);
                // A granted request with any other code only logs the agree event.
                if (PermissionUtils.REQUEST_CODE_STORAGE == requestCode) {
                    initMainActivity(mActivity);
                }
            } else {
                // The denial branch runs for every request code, not only the storage one.
                AfFbEvent.doEvent("authority_system_cancel", null, null, null);
                Toast.makeText(mActivity, mActivity.getString(R.string.gm_give_app_permission), Toast.LENGTH_LONG).show();
                UserControl.sendMsg(101);
                CallBackManager.makeCallBack(101);
            }
        }
    }


    /**
     * Works by reflection on framework internals. The first block only makes a
     * PackageParser$Package constructor accessible. The second sets ActivityThread's
     * mHiddenApiWarningShown field to true on the current thread object. Each block has its own
     * try, so a failure in the first still lets the second run, and any exception is only printed.
     */
    private static void closeAndroidPDialog() {
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void doLogin() {
        // LoginManager picks the login flow from the available login types.
        LoginManager.getInstance().getLoginTypeAndLogin();
    }

    public static void doPay(Map<String, String> params) {

        // Copies the game's map into an OrderInfoBean, so keys must match the spellings read here.
        // A missing key leaves that field null, and the "extra" value becomes the developer info.
        // The same bean is stored in Config and then used to create the order.
        OrderInfoBean bean = new OrderInfoBean();
        bean.setProductPrice(params.get("productPrice"));
        bean.setDeveloperinfo(params.get("extra"));
        bean.setProductId(params.get("productId"));
        bean.setProductName(params.get("productName"));
        bean.setRoleId(params.get("roleId"));
        bean.setRoleName(params.get("roleName"));
        bean.setServerId(params.get("serverId"));
        bean.setNotifyUrl(params.get("notifyUrl"));
        bean.setServerName(params.get("serverName"));
        bean.setFromNoLimitPay(params.get("fromNoLimitPay"));

        //支付的时候使用
        Config.getInstance().setOrderInfo(bean);
        SDKLog.d(TAG, params.get("productPrice"));
        CreateOrderInfo.getInstance().createOrder(bean);
    }

    /**
     * 绑定界面
     */
    public static void showBind() {
        // Qoo has no bind screen and the game receives 1101. Otherwise the landscape or portrait
        // bind screen opens with goback "1".
        if (Config.getInstance().getQoo()) {
            CallBackManager.makeCallBack(1101);
        } else {
            if (Config.getInstance().getLandscape()) {
                Intent intent = new Intent(mActivity, LandBindAndKefuActivity.class);
                intent.putExtra("goback", "1");
                mActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, BindAndKefuActivity.class);
                intent.putExtra("goback", "1");
                mActivity.startActivity(intent);
            }
        }
    }

    public static void showQuestions() {
        // Does nothing until the system settings have loaded.
        if (Config.getInstance().getSetting() != null) {
            Intent intent = new Intent(mActivity, NormalQuestionActivity.class);
            intent.putExtra("goback", "1");
            mActivity.startActivity(intent);
        }
    }

    public static void showOnlineCustomer() {
        // Always opens the landscape online-customer screen, whatever the orientation flag says.
        Intent intent = new Intent(mActivity, LandOnlineCustomerActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 创建角色/升级/完成新手教程
     */
    public static void doSpot(String s) {
        // Input is JSON with spotType and an extra object holding roleName, roleServer, roleLevel
        // and roleId; vipLevel and serverName are optional. A missing required key throws
        // JSONException, caught at the end, so nothing after it runs: no event, no role record, no
        // server update. For example, spotType "3" with roleLevel "10" logs level 10 to all three
        // trackers, then updates the role.
        try {
            JSONObject spotJson = new JSONObject(s);
            String spotType = spotJson.getString("spotType");
            // extra must be a JSON object. Its fields are then read by re-parsing the object's
            // text.
            JSONObject extra = (JSONObject) spotJson.get("extra");
            String roleName = new JSONObject(spotJson.getString("extra")).getString("roleName");
            String roleServer = new JSONObject(spotJson.getString("extra")).getString("roleServer");
            String roleLevel = new JSONObject(spotJson.getString("extra")).getString("roleLevel");
            String roleid = new JSONObject(spotJson.getString("extra")).getString("roleId");
            // Role id and name are stored before the type branches, so every spot type updates
            // them.
            Config.getInstance().setRole_id(roleid);
            Config.getInstance().setUser_name(roleName);
            String vipLevel = "";
            String serverName = "";
            if (extra.has("vipLevel")) {
                vipLevel = new JSONObject(spotJson.getString("extra")).getString("vipLevel");
            }
            if (extra.has("serverName")) {
                serverName = new JSONObject(spotJson.getString("extra")).getString("serverName");
            }

            // "2" logs the tutorial, "3" the level, and "1" role creation. "4" opens the cafe and
            // records the role. Any other value skips these steps but still reaches the server
            // update.
            if (spotType.equals("2")) {
                // 完成新手教程统计
                AfFbEvent.doEvent("fb_tutorial_completion", "af_tutorial_completion", "fire_tutorial_completion", null, null, null);
            } else if (spotType.equals("3")) {
                // 升级统计
                Bundle fbParams = new Bundle();
                fbParams.putString("fb_level", roleLevel);

                Map<String, Object> afParams = new HashMap<String, Object>();
                afParams.put("af_level", roleLevel);
                Bundle fireParams = new Bundle();
                fireParams.putString("fire_level", roleLevel);
                AfFbEvent.doEvent("fb_level_achieved", "af_level_achieved", "fire_level_achieved", fbParams, afParams, fireParams);
            } else if (spotType.equals("1")) {
                // 创建角色
                Bundle fbParams = new Bundle();
                fbParams.putString("fb_role_name", roleName);
                fbParams.putString("fb_role_server", roleServer);

                Map<String, Object> afParams = new HashMap<String, Object>();
                afParams.put("af_role_name", roleName);
                afParams.put("af_role_server", roleServer);

                Bundle fireParams = new Bundle();
                fireParams.putString("fire_role_name", roleName);
                fireParams.putString("fire_role_server", roleServer);

                AfFbEvent.doEvent("fb_create_role", "af_create_role", "fire_create_role", fbParams, afParams, fireParams);
            } else if (spotType.equals("4")) {
                SDKLog.d(TAG, "spot :  44444444444444444444");

                // The cafe home opens only for Korean language; the role list is then updated only
                // while a user is signed in.
                openCafe();
                // 记录当前用户的角色列表
                if (Config.getInstance().getmUser() != null) {
                    // Roles are kept per uid as the raw extra JSON texts joined by "@#". If {A} is
                    // stored and role B arrives, the saved value becomes {A}@#{B}. A roleId that
                    // is already stored is not added again.
                    String gmRoleListInfo = SharedPreferencesUtil.getString(EventInfo.SP_GAME_ROLE_LIST_INFO + Config.getInstance().getmUser().getUid(), "");

                    if (StringUtils.isNoEmpty(gmRoleListInfo)) {
                        if (StringUtils.isNoEmpty(spotJson.getString("extra"))) {
                            // 先检查，不在里面再添加进去，切记不要重复添加
                            boolean hasRole = false;
                            for (String role : gmRoleListInfo.split("@#")) {
                                // Each stored part is parsed as JSON. A part that fails to parse
                                // throws, which ends doSpot in the catch before the server update.
                                hasRole = hasRole || new JSONObject(role).getString("roleId").equals(roleid);
                            }
                            if (!hasRole) {
                                SharedPreferencesUtil.saveString(EventInfo.SP_GAME_ROLE_LIST_INFO + Config.getInstance().getmUser().getUid(),
                                        gmRoleListInfo + "@#" + spotJson.getString("extra"));
                            }
                        }
                    } else {
                        if (StringUtils.isNoEmpty(spotJson.getString("extra"))) {
                            SharedPreferencesUtil.saveString(EventInfo.SP_GAME_ROLE_LIST_INFO + Config.getInstance().getmUser().getUid()
                                    , spotJson.getString("extra"));
                        }
                    }
                }
            }
            // Sent for every spot type, known or not.
            GameHttpManager.doUpadateRole(spotType, roleLevel, vipLevel, roleName, roleServer, serverName, roleid);

            if (Config.getInstance().getSetting() == null) {
                return;
            }

            // Opens the rating dialog when roleLevel equals an entry of the comma-separated
            // game_level text. Entries are not trimmed, so "5, 10" matches level 5 but not level
            // 10. Each equal entry opens the dialog once.
            if (Config.getInstance().getSetting().getEvaluation() != null && Config.getInstance().getSetting().getEvaluation().getGame_level() != null) {
                String[] levelList = Config.getInstance().getSetting().getEvaluation().getGame_level().split(",");
                for (int i = 0; i < levelList.length; i++) {
                    if (roleLevel.equals(levelList[i])) {
                        DialogPresenter.gotoAccessDialog(mActivity);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void checkUserVipLevel() {
        // Asks the server for the account balance. VIP level 3 or higher sends 903, lower sends
        // 904, and a null result sends nothing. vipLevel must be integer text, otherwise parseInt
        // throws.
        GmHttpManager.getAccountPlatBalance(new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object obj) {
                super.onSuccessObj(obj);
                AccountPlatBalanceInfo information = (AccountPlatBalanceInfo) obj;
                if (information != null) {
                    if (Integer.parseInt(information.getVipLevel()) >= 3) {
                        CallBackManager.makeCallBack(903);
                    } else {
                        CallBackManager.makeCallBack(904);
                    }
                }
            }
        });
    }

    public static void checkRegistrationType() {
        // Follows the same Qoo rule as the other Google-billing calls: 1101 instead of the
        // registration check.
        if (Config.getInstance().getQoo()) {
            CallBackManager.makeCallBack(1101);
        } else {
            RegistrationConfig.getInstance().checkRegistration(true);
        }
    }

    public static void sendRegistrationGift(String orderId, String developerPayload) {
        // The registration purchase is consumed through RegistrationConfig; the Qoo channel gets
        // 1101 instead.
        if (Config.getInstance().getQoo()) {
            CallBackManager.makeCallBack(1101);
        } else {
            RegistrationConfig.getInstance().consumeRegistationPurchase(orderId, developerPayload);
        }
    }

    /**
     * 分享类型
     */
    public static void doShare(String json) {
        // A share type of "0" turns sharing off and returns before any event is logged.
        String shareType = Config.getInstance().getSettingShareType();
        if (shareType.equals("0")) {
            return;
        }
        // 请求分享日志
        AfFbEvent.doEvent("fb_share_requests", "af_share_requests", "fire_share_requests", null, null, null);
        // The JSON needs shareID, shareName, uName, server and code. A missing key ends the call
        // in the catch after the request event has already been logged.
        try {
            JSONObject object = new JSONObject(json);
            String shareID = object.getString("shareID");
            String shareName = object.getString("shareName");
            String uName = object.getString("uName");
            String server = object.getString("server");
            String code = object.getString("code");
            GameHttpManager.getShareInfo(shareID, shareName, uName, server, code, new HttpRequestCallback() {
                @Override
                public void onSuccessObj(Object obj) {
                    ShareBean item = (ShareBean) obj;
                    if (Config.getInstance().getLandscape()) {
                        Intent intent = new Intent(GMSDK.getActivity(), LandShareActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("shareBeanInfo", item);
                        intent.putExtra("shareInfo", bundle);
                        intent.putExtra("type", "all");
                        GMSDK.getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(GMSDK.getActivity(), ShareActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("shareBeanInfo", item);
                        intent.putExtra("type", "all");
                        intent.putExtra("shareInfo", bundle);
                        GMSDK.getActivity().startActivity(intent);
                    }
                }

                @Override
                public void onFail(String error) {
                    CallBackManager.makeCallBack(502, "0");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void doCPShareLink(String shareName, String shareText, String shareUrl) {
        String shareType = Config.getInstance().getSettingShareType();
        if (shareType.equals("0")) {
            return;
        }
        // 请求分享日志
        AfFbEvent.doEvent("fb_share_requests", "af_share_requests", "fire_share_requests", null, null, null);

        // Builds the share item from the game's arguments without a server call. The link holds
        // the URL, the photo URL is empty, and type "link" tells the share screen what to share.
        ShareBean item = new ShareBean();
        item.setLink(shareUrl);
        item.setTitle(shareName);
        item.setPhoto_url("");
        item.setMessage(shareText);
        if (Config.getInstance().getLandscape()) {
            Intent intent = new Intent(getActivity(), LandShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("shareBeanInfo", item);
            intent.putExtra("shareInfo", bundle);
            intent.putExtra("type", "link");
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("shareBeanInfo", item);
            intent.putExtra("shareInfo", bundle);
            intent.putExtra("type", "link");
            getActivity().startActivity(intent);
        }
    }

    public static void doCPShareImage(String shareName, String shareText, String shareImageUrl) {
        String shareType = Config.getInstance().getSettingShareType();
        if (shareType.equals("0")) {
            return;
        }
        // 请求分享日志
        AfFbEvent.doEvent("fb_share_requests", "af_share_requests", "fire_share_requests", null, null, null);

        // Same as the link share, except the image URL goes into photo_url, the link is empty, and
        // the type is "image".
        ShareBean item = new ShareBean();
        item.setLink("");
        item.setTitle(shareName);
        item.setPhoto_url(shareImageUrl);
        item.setMessage(shareText);
        if (Config.getInstance().getLandscape()) {
            Intent intent = new Intent(getActivity(), LandShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("shareBeanInfo", item);
            intent.putExtra("shareInfo", bundle);
            intent.putExtra("type", "image");
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("shareBeanInfo", item);
            intent.putExtra("shareInfo", bundle);
            intent.putExtra("type", "image");
            getActivity().startActivity(intent);
        }
    }

    public static void doCPShareLocalImage(String shareName, String shareText, String shareImagePath) {
        String shareType = Config.getInstance().getSettingShareType();
        if (shareType.equals("0")) {
            return;
        }
        // 请求分享日志
        AfFbEvent.doEvent("fb_share_requests", "af_share_requests", "fire_share_requests", null, null, null);

        // Same as the image share, except a local file path goes into photo_url and the type is
        // "localImage".
        ShareBean item = new ShareBean();
        item.setLink("");
        item.setTitle(shareName);
        item.setPhoto_url(shareImagePath);
        item.setMessage(shareText);
        if (Config.getInstance().getLandscape()) {
            Intent intent = new Intent(getActivity(), LandShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("shareBeanInfo", item);
            intent.putExtra("shareInfo", bundle);
            intent.putExtra("type", "localImage");
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("shareBeanInfo", item);
            intent.putExtra("shareInfo", bundle);
            intent.putExtra("type", "localImage");
            getActivity().startActivity(intent);
        }
    }

    // 查询绑定方式数量
    public static void doQueryBind() {
        // Qoo sends 603 with "0" and then 1101.
        if (Config.getInstance().getQoo()) {
            CallBackManager.makeCallBack(603, "0");
            CallBackManager.makeCallBack(1101);
        } else {
            GmHttpManager.doGetLoginType(new HttpRequestCallback() {
                @Override
                public void onSuccess(String msg) {
                    // Only a list that is exactly "fastlogin" counts as guest-only and sends 602
                    // "0". Any other list, such as "fastlogin,google", sends 601 "1".
                    String[] loginArray = msg.split(",");
                    if (loginArray.length == 1 && loginArray[0].equals("fastlogin")) { // 只有guest模式
                        CallBackManager.makeCallBack(602, "0");
                    } else {
                        CallBackManager.makeCallBack(601, "1");
                    }
                }

                @Override
                public void onFail(String err) {
                    // 默认无绑定
                    CallBackManager.makeCallBack(603, "0");
                }
            });
        }
    }

    public static void doOpenURLbyWeb(String url) {
        // Opens the URL with ACTION_VIEW. A parse or launch failure, such as no app to handle it,
        // is only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e("openURL", "Exception", e);
        }
    }

    public static void doOpenURLbyWebView(String url) {
        Intent intent = new Intent(mActivity, NewH5Activity.class);
        intent.putExtra("url", url);
        mActivity.startActivity(intent);
    }

    /**
     * 外部浏览器打开链接
     */
    public static void doOpenURL(boolean isFacebook, String url) {
        String openUrl = url;
        boolean isFaceBookExist = CheckApkExist.checkFacebookExist(mActivity);
        if (!isFacebook && Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getCustomer() != null) {
            // 如果后台有配置pageid，就通过Facebook打开，没安装应用再用浏览器打开链接
            if (!Config.getInstance().getSetting().getCustomer().getFacebook_pageid().isEmpty() && isFaceBookExist) {
                openUrl = "fb://page/" + Config.getInstance().getSetting().getCustomer().getFacebook_pageid();
            }
        }

        // The empty check is on the given url, so an empty url returns with a toast even when a
        // page link was built.
        if (StringUtils.isEmpty(url)) {
            ToastHelper.toast(getActivity(), "链接为空");
            return;
        }
        SDKLog.e(TAG, "doOpenURL--> " + openUrl);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(openUrl);
            intent.setData(uri);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                mActivity.startActivity(intent);
            } catch (Exception ex) {
                Log.e("openURL", "Exception", ex);
            }
            Log.e("openURL", "Exception", e);
        }
    }

    public static void doSetPasteboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the text on the system clipboard as plain text labelled "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }


    public static String doTimeZone() {
        return GlobalUtil.getCurrentTimeZone();
    }

    // 获取评分弹窗
    public static void showAccessDialog() {
        DialogPresenter.goCPAccessDialog();
    }

    /**
     * 统计事件
     */
    public static void doEventInfo(String eventName) {
        // Names get the fb_, af_ and fire_ prefixes, so "tutorial" becomes fb_tutorial,
        // af_tutorial and fire_tutorial. level_3_achieved also sends
        // fb_mobile_achievement_unlocked first.
        if (eventName.equals("level_3_achieved")) {
            AfFbEvent.doEvent("fb_mobile_achievement_unlocked");
        }
        AfFbEvent.doEvent("fb_" + eventName
                , "af_" + eventName
                , "fire_" + eventName
                , null, null, null);

    }

    // 商品查询接口
    public static void getPurchaseList(GlobalCallback callback) {
        // In Qoo the game gets 1101 and the callback is never called. Otherwise PurchaseList
        // reports to the callback.
        if (Config.getInstance().getQoo()) {
            CallBackManager.makeCallBack(1101);
        } else {
            PurchaseList.getInstance().doGetList(callback);
        }
    }

    public static void showLogin() {
        // Only the Qoo channel with a stored activity logs out of QooApp first. Success sends 115
        // and starts a new login, and an error sends 116. Every other case opens the login screen
        // with goback "1".
        if (Config.getInstance().getQoo() && getActivity() != null) {
            QooAppOpenSDK.getInstance().logout(new QooAppCallback() {
                @Override
                public void onSuccess(String s) {
                    CallBackManager.makeCallBack(115);
                    GMSDK.doLogin();
                }

                @Override
                public void onError(String s) {
                    CallBackManager.makeCallBack(116);
                }
            }, getActivity());
        } else {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            intent.putExtra("goback", "1");
            mActivity.startActivity(intent);
        }
    }

    private static void getGaId() {
        // Posts the first poll at once, but only when no usable id is stored; adIdHandler then
        // re-posts itself.
        if (Config.getInstance().getAd() == null || Config.getInstance().getAd().isEmpty() ||
                Config.getInstance().getAd().equals("null")) {
            Message message = new Message();
            message.what = 1;
            adIdHandler.sendMessageDelayed(message, 0); // 立即开始获取Gaid
        }
    }

    /**
     * 切换账号
     */
    public static void logoutAndLogin() {
        // Runs the same flow as doLogin.
        LoginManager.getInstance().getLoginTypeAndLogin();
    }

    /**
     * 读取sy配置，并定时记录应用运行时长
     */
    private static void readSyAndCountAppTime() {
        // Stores whether sy/confirm equals "1", then counts app time in five-minute ticks kept
        // across launches. play_time entries are multiplied by 12 here, so an entry of 5 fires on
        // tick 60, which is after 300 minutes.
        String sy = ConfigManager.getInstance().getValue("sy", "confirm");
        if (StringUtils.isEquals(sy, "1")) {
            Config.getInstance().setSy(true);
        } else {
            Config.getInstance().setSy(false);
        }

        //记录游戏运行时长并在此检测相关配置 用于弹窗
        endExecutorScan(timeExecutor);
        timeExecutor = Executors.newScheduledThreadPool(1);
        /**
         * 参数一：要循环执行的任务
         * 参数二：第一次执行的延时时间
         * 参数三：之后每次执行的时间间隔
         * 参数四：延时时间的单位
         */
        timeExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                int time = SharedPreferencesUtil.getInt(EventInfo.SP_APP_LIVE_TIME, 0);
                time += 1;
                SharedPreferencesUtil.save2Int(EventInfo.SP_APP_LIVE_TIME, time);
                // With no settings yet the tick is still counted, but no threshold check runs.
                if (Config.getInstance().getSetting() == null) {
                    return;
                }
                try {
                    if (!Config.getInstance().getSetting().getEvaluation().getPlay_time().equals("")) {
                        String[] timeList = Config.getInstance().getSetting().getEvaluation().getPlay_time().split(",");
                        for (int i = 0; i < timeList.length; i++) {
                            if (SharedPreferencesUtil.getInt(EventInfo.SP_APP_LIVE_TIME, 0) == Integer.parseInt(timeList[i]) * 12) {
                                // In the background the dialog waits for onResume; in the
                                // foreground it is posted to the UI thread.
                                if (GlobalUtil.isBackground(GMSDK.getActivity())) {
                                    Config.getInstance().setShouldSHowAccess(true);
                                } else {
                                    GMSDK.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogPresenter.gotoAccessDialog();
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 5, TimeUnit.MINUTES);
    }


    /***心跳上报接口**/
    public static void doHeartbeat() {
        // Starts the heartbeat from 0; onDestroy cancels it.
        HeartLinkCount.onCreateHeartbeat(0);

    }

    /**
     * 支付成功后通知失败时，重新通知
     */
    public static void payFailedNotify() {

        // Every 30 s, starting at once, reads the saved failed notifications and re-posts only the
        // first one to the notify URL from the current pay info. On success it logs the
        // pay-success events with the order id and marks the notification as sent. On failure the
        // notification is saved back as failed, and its enough callback marks it as sent.
        endExecutorScan(payFailedExecutor);
        // The local reference pins this executor, so a callback from an older run shuts down its
        // own executor and not a newer one.
        final ScheduledExecutorService executor = payFailedExecutor = Executors.newScheduledThreadPool(1);
        /**
         * 参数一：要循环执行的任务
         * 参数二：第一次执行的延时时间
         * 参数三：之后每次执行的时间间隔
         * 参数四：延时时间的单位
         */
        payFailedExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<PayNotifyBean> payNotifyList = PayInfoOrder.doGetNotifyFailed();
                    // An empty list makes the tick do nothing, and the executor keeps running.
                    if (payNotifyList.size() > 0) {
                        SDKLog.d(TAG, "[payNotifyList.size()] ...." + payNotifyList.size());
                        GameHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(), payNotifyList.get(0).getResponseCode(),
                                payNotifyList.get(0).getPurchaseData(), payNotifyList.get(0).getDataSignature(), new HttpRequestCallback() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        try {
                                            // The order id comes from the orderId field of the
                                            // purchase data JSON. If parsing fails, the events are
                                            // skipped but the notification is still marked as
                                            // sent.
                                            JSONObject jsonObject = new JSONObject(payNotifyList.get(0).getPurchaseData());
                                            String orderid = jsonObject.getString("orderId");
                                            // 记录充值成功
                                            Bundle fbParams = new Bundle();
                                            fbParams.putString("fb_success", orderid);

                                            Map<String, Object> afParams = new HashMap<String, Object>();
                                            afParams.put("af_success", orderid);

                                            Bundle fireParams = new Bundle();
                                            fireParams.putString("success", orderid);

                                            AfFbEvent.doEvent("fb_got_paysuccess",
                                                    "af_got_paysuccess",
                                                    "fire_got_paysuccess",
                                                    fbParams,
                                                    afParams,
                                                    fireParams);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        PayInfoOrder.doNotifySucc(payNotifyList.get(0).getPurchaseData(), payNotifyList.get(0).getDataSignature());
                                        // The list is this tick's snapshot, so a size of 1 means
                                        // no other notification was pending when it was read.
                                        if (payNotifyList.size() == 1) {
                                            executor.shutdown();
                                        }

                                    }

                                    @Override
                                    public void onFail(String error) {
                                        // 失败把数据重新放回到list中
                                        if (payNotifyList != null && payNotifyList.size() > 0) {
                                            PayInfoOrder.doNotifyFailed(payNotifyList.get(0).getPurchaseData(), payNotifyList.get(0).getDataSignature(), new NotifyFaiedCallback() {
                                                @Override
                                                public void enough() {
                                                    PayInfoOrder.doNotifySucc(payNotifyList.get(0).getPurchaseData(), payNotifyList.get(0).getDataSignature());
                                                }
                                            });


                                        }
                                    }
                                });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    private static void endExecutorScan(ScheduledExecutorService es) {
        // shutdownNow also interrupts a tick that is running; a null executor is ignored.
        if (es != null) {
            es.shutdownNow();
        }
    }

    public static void onResume(Activity a) {
        // Shows a rating dialog that a counter deferred while the app was in the background. This
        // runs before the new activity is stored.
        if (Config.getInstance().isShouldSHowAccess()) {
            DialogPresenter.gotoAccessDialog();
        }
        mActivity = a;
    }

    public static void onBackPressed() {
        // Shows the exit dialog on the stored activity; nothing happens if no activity is stored.
        if (mActivity != null) {
            GameExitDialog exitDialog = new GameExitDialog(mActivity);
            exitDialog.show();
        }
    }


    /**
     * Stops both schedulers, the minute Timer from doSaveTime and the heartbeat.
     */
    public static void onDestroy() {
        // The fields keep their stopped objects. A later init stops them again and creates new
        // ones.
        if (timeExecutor != null) {
            timeExecutor.shutdownNow();
        }
        if (saveTimer != null) {
            saveTimer.cancel();
        }
        if (payFailedExecutor != null) {
            payFailedExecutor.shutdownNow();
        }
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        HeartLinkCount.onCancelHeartbeat();
    }

    /**
     * Lifecycle hooks with empty bodies; calling them has no effect.
     */
    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onNewIntent(Intent intent) {
    }

    // 翻译文本
    public static void translation2Text(String text, String language) {
        // The translation result goes to the game as 801 with the TranslationBean, and a failure
        // sends 802 with the code.
        GameHttpManager.translationText2Game(text, language, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object obj) {
                CallBackManager.makeCallBack(801, (TranslationBean) obj);
            }

            // 失败语言解析 出错等
            @Override
            public void onFail(String code) {
                CallBackManager.makeCallBack(802, code);
            }
        });
    }


    /*** init naver cafe 韩语版本才有 其他版本无 *****/
    private static void initNaver() {
        // Runs only when the language starts with "ko", such as ko-KR. cafe_id must be integer
        // text, otherwise parseInt throws and the rest of initMainActivity does not run.
        if (GmHttpManager.getLang().startsWith("ko")) {
            int cafe_id = Integer.parseInt(ConfigManager.getInstance().getCafe_id());
            String cafe_client_id = ConfigManager.getInstance().getCafe_client_id();
            String cafe_client_secret = ConfigManager.getInstance().getCafe_client_secret();
            Glink.init(getActivity(), cafe_client_id, cafe_client_secret, cafe_id);
        }
    }

    /**
     * 外部平台的点击事件逻辑
     * type: 1.naver  2.facebook 3.web
     */
    public static void openPlatform(String type, String url, String pageId) {

        // Unknown types do nothing. Type 2 opens the Facebook page when a page id is given and the
        // app is installed, and the web URL otherwise. Passing true keeps doOpenURL from replacing
        // the page link.
        switch (type) {
            case "1":
                openCafe();
                break;
            case "2":
                if (pageId.isEmpty() || !CheckApkExist.checkFacebookExist(mActivity)) {
                    doOpenURLbyWeb(url);
                } else {
                    doOpenURL(true, "fb://page/" + pageId);
                }
                break;
            case "3":
                doOpenURLbyWeb(url);
                break;
        }
    }

    private static void openCafe() {
        // The cafe opens only for Korean language; other languages ignore the call.
        if (GmHttpManager.getLang().startsWith("ko")) {
            Glink.startHome(getActivity());

        }
    }

    /**
     * 点击评论还是吐槽跳转
     * evaluation 4.商店链接(自己打开商店)   5.吐槽(facebook/lobi/Naver&web)
     */

    public static void doCommentOrTeasing(String evaluation) {
        // "4" opens the store page. "5" opens the configured roast link, chosen by the text it
        // contains. A Naver cafe link opens the cafe home directly, without the language check. A
        // Facebook link goes through doOpenURL, which may switch to the configured page. Anything
        // else opens in the browser. Other values and a missing link only log.
        if (!TextUtils.isEmpty(evaluation)) {
            if (evaluation.equals("4")) {
                UrlUtils.launchAppDetail();
            } else if (evaluation.equals("5")) {
                if (Config.getInstance().getSetting() != null
                        && Config.getInstance().getSetting().getEvaluation() != null
                        && !TextUtils.isEmpty(Config.getInstance().getSetting().getEvaluation().getRoast_link())) {
                    String roastLink = Config.getInstance().getSetting().getEvaluation().getRoast_link();
                    if (roastLink.contains("cafe.naver.com")) {
                        Glink.startHome(getActivity());
                    } else if (roastLink.contains("facebook.com")) {
                        doOpenURL(false, roastLink);
                    } else if (roastLink.contains("web.lobi.co")) {
                        doOpenURLbyWeb(roastLink);
                    } else {
                        doOpenURLbyWeb(roastLink);
                    }
                } else {
                    Log.e(TAG, "doCommentOrTeasing吐槽url为空");
                }
            }
        }
    }

    /**
     * 进入客服中心
     */
    public static void showServiceCenter() {
        Intent intent = new Intent(mActivity, KeFuActivity.class);
        intent.putExtra("goback", "1");
        mActivity.startActivity(intent);
    }

    /**
     * 进入vip客服中心
     */
    public static void showVipServiceCenter() {
        Intent intent = new Intent(mActivity, LandVipActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 播放视频：合集/指定视频
     */
    public static void playVideo(String videoTitle, String videoAppID, int direction) {
        Intent intent = null;
        // direction 0 selects the landscape player and any other value the portrait one.
        // videoTitle goes into the videoUrl extra and videoAppID into videoPath.
        if (direction == 0) {
            intent = new Intent(mActivity, LandVideoPlayActivity.class);
        } else {
            intent = new Intent(mActivity, VideoPlayActivity.class);
        }
        intent.putExtra("goback", "1");
        intent.putExtra("videoUrl", videoTitle);
        intent.putExtra("videoPath", videoAppID);
        mActivity.startActivity(intent);
    }


    public static String getDeviceInfo() {
        // Builds JSON with deviceId, system and model. deviceId is the stored advertising id,
        // which Qoo leaves empty when none was found. model is the brand and model joined with no
        // separator. The same text is sent as 1004 and also returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", Config.getInstance().getAd());
            jsonObject.put("system", Build.VERSION.RELEASE);
            jsonObject.put("model", Build.BRAND + Build.MODEL);
            CallBackManager.makeCallBack(1004, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static List getDisableInterfaces() {
        // Lists the public methods that in the Qoo channel only answer 1101 (doQueryBind also
        // sends 603). Other channels get an empty list.
        List<String> list = new ArrayList<>();
        if (Config.getInstance().getQoo()) {
            list.add("showBind");
            list.add("doQueryBind");
            list.add("getPurchaseList");
            list.add("checkRegistrationType");
            list.add("sendRegistrationGift");
        }
        return list;
    }

    public static String doLanguage() {
        return GmHttpManager.getLang();
    }
}
