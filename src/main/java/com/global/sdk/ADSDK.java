/*
 * Chooses and loads rewarded video ads from Facebook and Google according to the ads rule in
 * Config's setting. A lazily created singleton holds the ad objects, request counters and extra
 * payload shared with ADVideoFb and ADVideoGg. doShowAD first checks that a setting exists, that
 * ads are on and that the IP is overseas. It then shows a queued preload if one exists; otherwise
 * it builds a slot list from the priority list or the polls list and starts loading at slot 0.
 * preLoadAds builds a similar slot list to queue an ad ahead of time, starting after requestId.
 */
package com.global.sdk;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.global.sdk.ad.ADVideoFb;
import com.global.sdk.ad.ADVideoGg;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.base.EventInfo;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.ui.dialog.DialogPresenter;
import com.global.sdk.util.SharedPreferencesUtil;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.json.JSONException;
import org.json.JSONObject;

public class ADSDK {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ADSDK mInstance;

    private static final String TAG = ADSDK.class.getName();

    /**
     * Ad type codes read from the "adType" JSON field; only VIDEO has a case in doShowAD, so any
     * other value stops after the checks and parsing.
     */
    public static final int BANNER = 11;
    public static final int INIT = 12;
    public static final int VIDEO = 13;

    /**
     * Compared in doShowAD against a cap (4 per priority entry, or 2 per poll slot) and reset to 0
     * once the cap is passed; this class never increments it.
     */
    public int requestTimes = 0;//请求次数
    /**
     * Index of the last used slot; -1 means none, so preLoadAds then starts at slot 0.
     */
    public int requestId = -1;
    public int getRequestId() {
        return requestId;
    }
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public Handler handler = null;

    /**
     * Static and cleared after the first call, so the settings fetch in setLoadData happens at
     * most once per process.
     */
    private static boolean userLoad = true;
    /**
     * Stores non-empty data under the load-flag preference key. On the first call only, it fetches
     * the system setting when no payment config is set, and the fetch result is ignored here.
     */
    public static void setLoadData(String data) {
        if (!TextUtils.isEmpty(data)) {
            SharedPreferencesUtil.saveString(EventInfo.SP_AD_IS_LOAD, data);
        }
        if (userLoad) {
            if (Config.getInstance().getmPayment() == null) {
                GameHttpManager.doGetSysSetting(new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                    }
                });
            }
            userLoad = false;
        }

    }

    private AdView mGoogleAdView = null;
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd = null;
    private RewardedVideoAd mRewardedVideoAd = null;
    private RewardedAd mPreRewardedAd = null;

    private InterstitialAd mFBInterstitialAd = null;
    private RewardedVideoAd mFBRewardedVideoAd = null;
    private RewardedVideoAd mFBPreRewardedVideoAd = null;

    public AdView getmGoogleAdView() {
        return mGoogleAdView;
    }

    public void setmGoogleAdView(AdView mGoogleAdView) {
        this.mGoogleAdView = mGoogleAdView;
    }

    public com.google.android.gms.ads.interstitial.InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    public void setmInterstitialAd(com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd) {
        this.mInterstitialAd = mInterstitialAd;
    }

    public RewardedVideoAd getmRewardedVideoAd() {
        return mRewardedVideoAd;
    }

    public void setmRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        this.mRewardedVideoAd = rewardedVideoAd;
    }

    public RewardedAd getPreRewardedVideoAd() {
        return mPreRewardedAd;
    }

    public void setPreRewardedAd(RewardedAd rewardedAd) {
        this.mPreRewardedAd = rewardedAd;
    }

    public RewardedVideoAd getmFBRewardedVideoAd() {
        return mFBRewardedVideoAd;
    }

    public void setmFBRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        this.mFBRewardedVideoAd = rewardedVideoAd;
    }

    public RewardedVideoAd getmPreFBRewardedVideoAd() {
        return mFBPreRewardedVideoAd;
    }

    public void setmFBPreRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        this.mFBPreRewardedVideoAd = rewardedVideoAd;
    }

    /**
     * Payload kept for the shown ad: the "info" value of the request JSON, or the whole JSON
     * string when there is no "info".
     */
    private String extra;

    public String getExtra() {return extra;}

    public void setExtra(String extra) { this.extra = extra; }

    /**
     * Check, lock, check again: the lock is taken only while no instance exists.
     */
    public static ADSDK getInstance() {
        if (mInstance == null) {
            synchronized (ADSDK.class) {
                if (mInstance == null) {
                    mInstance = new ADSDK();
                }
            }
        }
        return mInstance;
    }

    private boolean isShow = false;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) { isShow = show; }


    public int getRequestTimes() {
        return requestTimes;
    }

    public void setRequestTimes(int requestTimes) {
        this.requestTimes = requestTimes;
    }

    /**
     * Registers the ad callback with CallBackManager and starts the Google Mobile Ads SDK on
     * GMSDK's activity; the completion listener is empty, so nothing waits on initialization.
     */
    public void setADCallBack(ADCallBack callBack) {
        CallBackManager.getInstance().setmAdCallBack(callBack);
        MobileAds.initialize(GMSDK.getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Checks run in this order: a missing setting dismisses the dialog, calls onAdFailed(VIDEO, 2)
     * on the registered callback and refetches the setting. Ads closed, or empty priority and
     * polls_num together, send code 512 "-1". A non-overseas IP logs an event and sends code 514
     * "3".
     */
    public void doShowAD(String jsonStr) {
        Log.d("测试", "播放广告");
        if (Config.getInstance().getSetting() == null) {
            DialogPresenter.dismissLoadingDialog();
            Log.e("doShowAD", "广告setting为空");
            CallBackManager.getInstance().getmAdCallBack().onAdFailed(VIDEO, 2);
            GameHttpManager.doGetSysSetting(null);
            return;
        }
        if (Config.getInstance().getSettingAdType().equals("adClosed") || (Config.getInstance().getSetting().getAds_rule().getPriority().equals("") && Config.getInstance().getSetting().getAds_rule().getPolls_num().equals(""))) {
            DialogPresenter.dismissLoadingDialog();
            CallBackManager.makeCallBack(512, "-1");
            return;
        }
        if (!Config.getInstance().isOverSeaIp()) {
            Log.e("doShowAD", "IP not support");
            AfFbEvent.doEvent("ads_request_china", null, null, null);
            DialogPresenter.dismissLoadingDialog();
            CallBackManager.makeCallBack(514, "3");
            return;
        }
        // Defaults to VIDEO. If jsonStr is not valid JSON, the catch only logs, so the default
        // stays and extra keeps its earlier value.
        int adType = VIDEO;
        try {
            final JSONObject object = new JSONObject(jsonStr);
            if (object.has("adType")) {
                adType = Integer.parseInt(object.getString("adType"));
            }
            if (object.has("info")) {
                String info = object.getString("info");
                ADSDK.getInstance().setExtra(info);
            } else {
                ADSDK.getInstance().setExtra(jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (adType) {
            case VIDEO:
                int prIndex = -1;
                // Both completion flags are reset on every show attempt, including when a queued
                // preload is shown.
                ADVideoGg.getInstance().GgRewardedVideoCompleted = false;
                ADVideoFb.getInstance().FbRewardedVideoCompleted = false;
                // A queued Facebook preload wins over a Google one; either is shown and no new
                // load starts.
                if (ADVideoFb.getInstance().preLoadFbQueue.peek() != null) {
                    Log.d("测试", "有Fb预加载");
                    ADVideoFb.getInstance().doFbPreLoadAsShow();
                    return;
                } else if (ADVideoGg.getInstance().preLoadGgQueue.peek() != null) {
                    ADVideoGg.getInstance().doGgPreLoadAsShow();
                    Log.d("测试", "有Gg预加载");
                    return;
                }
                if (!Config.getInstance().getSetting().getAds_rule().getPriority().equals("")) {
                    String[] priorList = Config.getInstance().getSetting().getAds_rule().getPriority().split(",");
                    // A priority of "," alone splits into an empty array, so this guards
                    // priorList[0] below.
                    if (priorList.length < 1) {
                        return;
                    }
                    // Example: priority "fb_a,gg_b" gives 2 entries and a cap of 8; on a ninth
                    // attempt requestId and the counter reset and code 512 "-1" is sent.
                    if (getRequestTimes() > priorList.length * 4) {
                        setRequestId(-1);
                        setRequestTimes(0);
                        CallBackManager.makeCallBack(512, "-1");
                        return;
                    }
                    // Both networks get the same slot list. Loading starts at slot 0 (prIndex + 1)
                    // on the network whose prefix, fb_ or gg_, the first entry has, and an entry
                    // with neither prefix starts nothing. Here true marks a show request, where
                    // preLoadAds passes false.
                    ADVideoFb.getInstance().init(priorList);
                    ADVideoGg.getInstance().init(priorList);
                    if (priorList[0].startsWith("fb_")) {
                        ADVideoFb.getInstance().preLoadFbAd(prIndex + 1, true);
                    } else if (priorList[0].startsWith("gg_")) {
                        ADVideoGg.getInstance().preLoadGgAd(prIndex + 1, true);
                    }
                } else if (!Config.getInstance().getSetting().getAds_rule().getPolls_num().equals("")) {
                    String[] polls_list = Config.getInstance().getSetting().getAds_rule().getPolls_list().split(",");
                    final int requestNum = Integer.parseInt(Config.getInstance().getSetting().getAds_rule().getPolls_num());
                    final int times = polls_list.length * requestNum;
                    // Math.max keeps a negative polls_num from failing the array allocation; times
                    // < 1 then returns before any load.
                    String[] pollSlots = new String[Math.max(times, 0)];
                    // The cap is twice the slot count: 2 networks with polls_num 3 give 6 slots
                    // and a cap of 12.
                    if (getRequestTimes() > times * 2) {
                        setRequestTimes(0);
                        CallBackManager.makeCallBack(512, "-1");
                        return;
                    }
                    // Each entry repeats polls_num times in a row: ["fb_a","gg_b"] with polls_num
                    // 2 gives fb_a, fb_a, gg_b, gg_b.
                    for (int i = 0; i < polls_list.length * Integer.parseInt(Config.getInstance().getSetting().getAds_rule().getPolls_num()); i++) {
                        int index = i / Integer.parseInt(Config.getInstance().getSetting().getAds_rule().getPolls_num());
                        pollSlots[i] = polls_list[index];
                    }
                    if (times < 1) {
                        return;
                    }
                    ADVideoFb.getInstance().init(pollSlots);
                    ADVideoGg.getInstance().init(pollSlots);

                    if (polls_list[0].startsWith("fb_")) {
                        ADVideoFb.getInstance().preLoadFbAd(prIndex + 1, true);
                    } else if (polls_list[0].startsWith("gg_")) {
                        ADVideoGg.getInstance().preLoadGgAd(prIndex + 1, true);
                    }
                }
                break;
        }
    }

    /**
     * Needs Config's setting to be loaded, since the ads rule is read without a null check. The
     * priority and polls parts both run when both are set, so the polls slots then replace the
     * priority list in both networks.
     */
    public void preLoadAds() {
        Log.d("测试", "开始预加载");
        if (!Config.getInstance().getSetting().getAds_rule().getPriority().equals("")) {
            String[] priorList = Config.getInstance().getSetting().getAds_rule().getPriority().split(",");
            ADVideoFb.getInstance().init(priorList);
            ADVideoGg.getInstance().init(priorList);
            if (priorList[0].startsWith("fb_")) {
                ADVideoFb.getInstance().preLoadFbAd(0, false);
            } else if (priorList[0].startsWith("gg_")) {
                ADVideoGg.getInstance().preLoadGgAd(0, false);
            }
        }
        if (!Config.getInstance().getSetting().getAds_rule().getPolls_num().equals("")) {
            String[] polls_list = Config.getInstance().getSetting().getAds_rule().getPolls_list().split(",");
            final int requestNum = Integer.parseInt(Config.getInstance().getSetting().getAds_rule().getPolls_num());
            final int times = polls_list.length * requestNum;
            String[] pollSlots = new String[Math.max(times, 0)];
            int slot = 0;
            // Unlike doShowAD, the whole list repeats: ["fb_a","gg_b"] with polls_num 2 gives
            // fb_a, gg_b, fb_a, gg_b.
            for (int j = 0; j < requestNum; j++) {
                for (int i = 0; i < polls_list.length; i++) {
                    pollSlots[slot] = polls_list[i];
                    slot++;
                }
            }
            if (times < 1) {
                return;
            }

            ADVideoFb.getInstance().init(pollSlots);
            ADVideoGg.getInstance().init(pollSlots);

            // Starts at the slot after requestId and wraps to 0 past the end: with 4 slots,
            // requestId 3 gives slot 0, and requestId 1 gives slot 2.
            if (getRequestId() + 1 >= times) {
                if (pollSlots[0].startsWith("fb_")) {
                    ADVideoFb.getInstance().preLoadFbAd(0, false);
                } else if (pollSlots[0].startsWith("gg_")) {
                    ADVideoGg.getInstance().preLoadGgAd(0, false);
                }
            } else {
                Log.d("测试", "getRequestId=" + getRequestId());
                if (pollSlots[getRequestId() + 1].startsWith("fb_")) {
                    ADVideoFb.getInstance().preLoadFbAd(getRequestId() + 1, false);
                } else if (pollSlots[getRequestId() + 1].startsWith("gg_")) {
                    ADVideoGg.getInstance().preLoadGgAd(getRequestId() + 1, false);
                }
            }
        }
    }
}
