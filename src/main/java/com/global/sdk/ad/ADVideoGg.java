/*
 * Loads and shows Google AdMob rewarded ads, sharing the ordered ad-unit list, the request index
 * and the failure counter on ADSDK with ADVideoFb. preLoadGgAd checks the preload switch, records
 * the index and calls createAndLoadRewardedAd. Its callback either passes the loaded ad to ADSDK
 * through setPreRewardedAd, showing it at once if asked, or moves to the next list entry, wrapping
 * to the start. doGgPreLoadAsShow attaches full-screen callbacks to the ad ADSDK returns and shows
 * it. The reward listener and the dismissal callback together decide whether the game is told of
 * success or failure.
 */
package com.global.sdk.ad;

import android.app.Activity;
import android.util.Log;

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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.LinkedList;
import java.util.Queue;

public class ADVideoGg {
    private static final String TAG = ADVideoGg.class.getSimpleName();
    private RewardedAd mRewardedAd;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile ADVideoGg mInstance;
    /**
     * Set by the reward listener and read when the ad is dismissed, which decides between the
     * success events and the failure callback.
     */
    public boolean GgRewardedVideoCompleted = false;
    /**
     * Holds at most the latest loaded ad, because each successful load replaces it with a new
     * one-element queue.
     */
    public Queue<RewardedAd> preLoadGgQueue = new LinkedList<RewardedAd>();
    private String[] allAdList;


    public static ADVideoGg getInstance() {
        if (mInstance == null) {
            synchronized (ADVideoGg.class) {
                if (mInstance == null) {
                    mInstance = new ADVideoGg();
                }
            }
        }
        return mInstance;
    }


    /**
     * Stores the ad-unit list reference; it must be set before preLoadGgAd or the failure fallback
     * index into it.
     */
    public void init(String[] allAdList) {
        this.allAdList = allAdList;
    }


    /**
     * Loading is asynchronous: success and failure arrive later in the callback, which also drives
     * showing and fallback.
     */
    public RewardedAd createAndLoadRewardedAd(String adUnitId, boolean isShow) {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(GMSDK.getActivity(), adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAdLoaded) {
                        // The field is set only once loading completes; the value this method
                        // returns does not include this ad.
                        mRewardedAd = rewardedAdLoaded;
                        Log.d(TAG, "Ad was loaded.");
                        Log.d("测试", "Gg加载完成 id为" + ADSDK.getInstance().getRequestId());
                        SDKLog.e(TAG, "onRewardedVideoAdLoaded");
                        AfFbEvent.doEvent("ads_admob_matched_success", null, null, null);

                        // A fresh queue holding only the newly loaded ad replaces the previous
                        // one.
                        preLoadGgQueue = new LinkedList<>();
                        preLoadGgQueue.add(rewardedAdLoaded);

                        ADSDK.getInstance().setPreRewardedAd(rewardedAdLoaded);
                        // isShow is true only when the caller wants to play at once; chained
                        // fallback loads pass false and just cache the ad.
                        if (isShow) {
                            doGgPreLoadAsShow();
                        }
                        // Errors from dismissing the loading dialog are ignored so the callback
                        // always completes.
                        try {
                            DialogPresenter.dismissLoadingDialog();
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        mRewardedAd = null;

                        Log.d("测试", "Gg加载失败 ID：" + ADSDK.getInstance().getRequestId());
                        AfFbEvent.doEvent("ads_admob_request_failure", null, null, null);
                        // The counter on ADSDK is shared with ADVideoFb. With 4 entries the cap is
                        // 8, so the ninth counted failure resets it to 0 and stops retrying.
                        int count = ADSDK.getInstance().getRequestTimes();
                        count++;
                        ADSDK.getInstance().setRequestTimes(count);
                        if (ADSDK.getInstance().getRequestTimes() > (allAdList.length) * 2) {
                            ADSDK.getInstance().setRequestTimes(0);
                            return;
                        }
                        // The index comes from ADSDK, meaning the last id set by either network's
                        // preload, not a value captured when this load began.
                        int index = ADSDK.getInstance().getRequestId();
                        // Past the last entry the chain wraps to entry 0; an entry starting with
                        // neither "gg" nor "fb" starts no request, which ends the chain.
                        if (index + 1 >= allAdList.length) {
                            if (allAdList[0].startsWith("gg")) {
                                preLoadGgAd(0, false);
                            }
                            if (allAdList[0].startsWith("fb")) {
                                ADVideoFb.getInstance().preLoadFbAd(0, false);
                            }
                        } else {
                            if (allAdList[index + 1].startsWith("gg")) {
                                preLoadGgAd(index + 1, false);
                            }
                            if (allAdList[index + 1].startsWith("fb")) {
                                ADVideoFb.getInstance().preLoadFbAd(index + 1, false);
                            }
                        }
                    }
                });
        return mRewardedAd;
    }


    public void preLoadGgAd(int index, boolean isShow) {
        // A missing key defaults to "1"; only a stored "0" turns preloading off.
        String sp_ad_is_load = SharedPreferencesUtil.getString(EventInfo.SP_AD_IS_LOAD, "1");
        //预加载开关关闭时不请求广告
        if (sp_ad_is_load != null) {
            if (sp_ad_is_load.equals("0")) {
                return;
            }
        }
        // An out-of-range index returns without a request, which ends any fallback chain that
        // reached it.
        if (index >= allAdList.length) {
            return;
        }
        AfFbEvent.doEvent("ads_admob_request", null, null, null);
        SDKLog.d("测试", "Gg请求预加载id" + index);
        // Recorded on ADSDK because the failure callback reads this index to pick the next entry.
        ADSDK.getInstance().setRequestId(index);
        // The "gg_" prefix is removed before the id reaches AdMob, so "gg_abc" is requested as
        // "abc".
        createAndLoadRewardedAd(allAdList[index].replace("gg_", ""),isShow);
    }


    /**
     * Shows the ad ADSDK holds as preloaded, and leaves the queue empty afterwards whether or not
     * an ad was there.
     */
    public void doGgPreLoadAsShow() {

        if (ADSDK.getInstance().getPreRewardedVideoAd() != null) {

            Activity activityContext = GMSDK.getActivity();
            preLoadGgQueue.poll();
            // The full-screen callback is attached before show() so the shown, failed and
            // dismissed events reach this code.
            ADSDK.getInstance().getPreRewardedVideoAd().setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad was shown.");
                            mRewardedAd = null;
                            // A successful show resets the shared failure counter, so later load
                            // failures get the full retry allowance again.
                            ADSDK.getInstance().setRequestTimes(0);

                            if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                                ToastUtil.toast(GMSDK.getActivity(), "播放的是GOOGLE广告");
                            }

                            AfFbEvent.doEvent("ads_admob_play_start", null, null, null);
                            AfFbEvent.doEvent("ads_play_start", null, null, null);
                            // The next preload starts as soon as this ad is on screen.
                            ADSDK.getInstance().preLoadAds(); //准备一个新的
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "Ad failed to show.");
                            // A show failure is reported to the game as a failed view, and no new
                            // preload is started on this path.
                            CallBackManager.getInstance().getmAdCallBack().onAdFailed(ADSDK.VIDEO,0);
                            DialogPresenter.dismissLoadingDialog();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.");
                            // Closing before the reward was earned counts as a failure for the
                            // game; closing afterwards only logs completion events.
                            if (!GgRewardedVideoCompleted) {
                                //广告关闭但任务失败时
                                CallBackManager.getInstance().getmAdCallBack().onAdFailed(ADSDK.VIDEO,0);
                                AfFbEvent.doEvent("ads_admob_playing_userClose", null, null, null);
                            } else {
                                //任务完成了之后才关闭广告，这就是视频正常播放完事件
                                AfFbEvent.doEvent("ads_admob_complete_userClose", null, null, null);
                                AfFbEvent.doEvent("ads_play_complete_userClose", null, null, null);
                            }
                            try {
                                DialogPresenter.dismissLoadingDialog();
                            } catch (Exception e) {

                            }
                        }
                    });
            // The reward listener marks completion and tells the game of success at once, without
            // waiting for the ad to close.
            ADSDK.getInstance().getPreRewardedVideoAd().show(activityContext, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Log.d(TAG, "The user earned the reward.");
                            GgRewardedVideoCompleted = true;
                            AfFbEvent.doEvent("ads_admob_play_complete", null, null, null);
                            AfFbEvent.doEvent("ads_play_complete", null, null, null);
                            AfFbEvent.doEvent("fb_mobile_tutorial_completion");
                            CallBackManager.getInstance().getmAdCallBack().onAdClosed(ADSDK.VIDEO,
                                    "1", "");
                        }
                    }
            );
        } else {
            // With no preloaded ad the method only logs: no failure callback is sent and no
            // preload is started.
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
        // The queue is replaced with an empty one on both paths, dropping any ad still held in it.
        preLoadGgQueue = new LinkedList<>();
    }

}
