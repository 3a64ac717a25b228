/*
 * Loads and shows Facebook Audience Network rewarded video ads, working through an ordered list of
 * ad-unit entries that it shares with ADVideoGg. preLoadFbAd checks the preload switch and the
 * index, records the index on ADSDK and calls createAndLoadRewardedAd. That method's listener
 * either hands the loaded ad to ADSDK, showing it at once if asked, or moves to the next entry,
 * wrapping to the start and passing "gg" entries to ADVideoGg. doFbPreLoadAsShow plays the
 * preloaded ad that ADSDK returns and asks ADSDK for a new preload. init must run before any
 * preload, since every path indexes allAdList.
 */
package com.global.sdk.ad;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.global.sdk.ADSDK;
import com.global.sdk.GMSDK;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.EventInfo;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.ui.dialog.DialogPresenter;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.SharedPreferencesUtil;
import com.global.sdk.util.ToastUtil;
import com.gm88.gmutils.SDKLog;

import java.util.LinkedList;
import java.util.Queue;

public class ADVideoFb {
    private static final String TAG = ADVideoFb.class.getSimpleName();
    private RewardedVideoAd mFBRewardedVideoAd;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile ADVideoFb mInstance;
    /**
     * Set by the completion callback and read by the close callback, which decides from it whether
     * the game is told of success or failure.
     */
    public boolean FbRewardedVideoCompleted = false;
    /**
     * Never grows past one ad here, because each successful load replaces the queue with a fresh
     * one.
     */
    public Queue<RewardedVideoAd> preLoadFbQueue = new LinkedList<RewardedVideoAd>();
    private String[] allAdList;


    public static ADVideoFb getInstance() {
        if (mInstance == null) {
            synchronized (ADVideoFb.class) {
                if (mInstance == null) {
                    mInstance = new ADVideoFb();
                }
            }
        }
        return mInstance;
    }


    /**
     * Keeps the array reference as given; entries are ad-unit ids carrying an "fb" or "gg" prefix
     * that picks the network.
     */
    public void init(String[] allAdList) {
        this.allAdList = allAdList;
    }


    //make one Fb ad request
    public void preLoadFbAd(int requestId, boolean isShow) {
        // A missing key defaults to "1", so preloading stays on unless the stored value is exactly
        // "0".
        String sp_ad_is_load = SharedPreferencesUtil.getString(EventInfo.SP_AD_IS_LOAD, "1");
        //预加载开关关闭时不请求广告
        if (sp_ad_is_load != null) {
            if (sp_ad_is_load.equals("0")) {
                return;
            }
        }
        // An index past the end ends the fallback chain without a request or event.
        if (requestId >= allAdList.length) {
            return;
        }
        AfFbEvent.doEvent("ads_fan_request", null, null, null);
        SDKLog.d("测试", "Fb请求预加载id" + requestId);

        // The index is stored on ADSDK so log lines and ADVideoGg's failure fallback can read
        // which entry was requested last.
        ADSDK.getInstance().setRequestId(requestId);

        createAndLoadRewardedAd(requestId,isShow);

    }




    private void createAndLoadRewardedAd(int index, boolean showNow) {

        // The "fb_" prefix is stripped before the id is used, so "fb_123" is loaded as "123".
        mFBRewardedVideoAd = new RewardedVideoAd(GMSDK.getActivity(),
                allAdList[index].replace("fb_", ""));

        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("测试", "Fb加载失败 ID：" + ADSDK.getInstance().getRequestId());
                Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
                // Error code 1000 is reported as a request failure; every other code is reported
                // as a match failure.
                if (adError.getErrorCode() == 1000) {
                    AfFbEvent.doEvent("ads_fan_request_failure", null, null, null);
                } else {
                    AfFbEvent.doEvent("ads_fan_matched_failure", null, null, null);
                }

                // The failure counter lives on ADSDK, so failures on both networks add to one
                // total.
                int count = ADSDK.getInstance().getRequestTimes();
                count++;
                ADSDK.getInstance().setRequestTimes(count);
                // With 3 entries the cap is 6, so the seventh counted failure resets the counter
                // to 0 and stops retrying.
                if (ADSDK.getInstance().getRequestTimes() > (allAdList.length) * 2) {
                    ADSDK.getInstance().setRequestTimes(0);
                    return;
                }
                // Past the last entry the chain wraps to entry 0; an entry with neither prefix
                // starts no request, which ends the chain.
                if (index + 1 >= allAdList.length) {
                    if (allAdList[0].startsWith("fb")) {
                        preLoadFbAd(0, false);
                    } else if (allAdList[0].startsWith("gg")) {
                        ADVideoGg.getInstance().preLoadGgAd(0, false);
                    }
                } else {
                    if (allAdList[index + 1].startsWith("fb")) {
                        preLoadFbAd(index + 1, false);
                    } else if (allAdList[index + 1].startsWith("gg")) {
                        ADVideoGg.getInstance().preLoadGgAd(index + 1, false);
                    }
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("测试", "Fb加载完成 id为" + ADSDK.getInstance().getRequestId());
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                AfFbEvent.doEvent("ads_fan_matched_success", null, null, null);

                // A new queue holding only this ad replaces the old one, so any earlier preloaded
                // ad is dropped.
                preLoadFbQueue = new LinkedList<>();
                preLoadFbQueue.add(mFBRewardedVideoAd);

                ADSDK.getInstance().setmFBPreRewardedVideoAd(mFBRewardedVideoAd);
                // showNow is true when the caller wanted to play at once; preloads chained after a
                // failure pass false and only cache the ad.
                if (showNow) {
                    doFbPreLoadAsShow();
                }
                // Errors from dismissing the loading dialog are ignored so the load callback
                // always finishes.
                try {
                    DialogPresenter.dismissLoadingDialog();
                } catch (Exception e) {

                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedVideoCompleted() {
                FbRewardedVideoCompleted = true;
                Log.d(TAG, "Rewarded video completed!");
                // The game is told of success as soon as the video completes, before the user
                // closes it.
                CallBackManager.getInstance().getmAdCallBack().onAdClosed(ADSDK.VIDEO,"1","激励视频观看完成");
                AfFbEvent.doEvent("ads_fan_play_complete", null, null, null);
                AfFbEvent.doEvent("ads_play_complete", null, null, null);
                AfFbEvent.doEvent("fb_mobile_tutorial_completion");

            }

            @Override
            public void onRewardedVideoClosed() {
                //广告关闭且任务完成时
                if (FbRewardedVideoCompleted) {
                    AfFbEvent.doEvent("ads_fan_complete_userClose", null, null, null);
                    AfFbEvent.doEvent("ads_play_complete_userClose", null, null, null);
                } else {
                    //广告关闭但任务失败时
                    CallBackManager.getInstance().getmAdCallBack().onAdFailed(ADSDK.VIDEO,0);
                    AfFbEvent.doEvent("ads_fan_playing_userClose", null, null, null);
                }
                Log.d(TAG, "Rewarded video ad closed");
                // Cleared after every close so the next video starts out not completed.
                FbRewardedVideoCompleted = false;
                try {
                    DialogPresenter.dismissLoadingDialog();
                } catch (Exception e) {
                }
            }
        };


        mFBRewardedVideoAd.loadAd(
                mFBRewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(rewardedVideoAdListener)
                        .build());
        // The ad is registered on ADSDK right after the load starts, before it has loaded.
        ADSDK.getInstance().setmFBRewardedVideoAd(mFBRewardedVideoAd);
    }

    /**
     * Shows the preloaded ad if it is still valid, otherwise reports failure; every branch asks
     * ADSDK to preload again so another ad is ready next time.
     */
    public void doFbPreLoadAsShow() {

        if (ADSDK.getInstance().getmPreFBRewardedVideoAd() != null) {
            // Invalidation is checked on the preloaded ad shown below, not on a newer load.
            if (!ADSDK.getInstance().getmPreFBRewardedVideoAd().isAdInvalidated()) {
                if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "播放的是Facebook广告");
                }
                AfFbEvent.doEvent("ads_fan_play_start", null, null, null);
                AfFbEvent.doEvent("ads_play_start", null, null, null);
                ADSDK.getInstance().getmPreFBRewardedVideoAd().show();
                // A new preload starts right after show() is called, while the current ad is still
                // on screen.
                ADSDK.getInstance().preLoadAds(); //准备一个新的
            } else {
                Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                // An invalidated ad counts as a failed view for the game, and the loading dialog
                // is closed.
                CallBackManager.getInstance().getmAdCallBack().onAdFailed(ADSDK.VIDEO,0);
                DialogPresenter.dismissLoadingDialog();
                ADSDK.getInstance().preLoadAds(); //准备一个新的
            }
        } else {
            // With no preloaded ad nothing is shown and no failure callback is sent; only a first
            // preload is started.
            mFBRewardedVideoAd = null;
            preLoadFbQueue = new LinkedList<>();
            ADSDK.getInstance().preLoadAds(); //没有准备好时准备一第一个
            return;
        }

        // After an ad is shown or rejected, the local reference and queue are cleared so a later
        // load supplies the next ad.
        mFBRewardedVideoAd = null;
        preLoadFbQueue = new LinkedList<>();
    }
}
