package com.global.sdk;

/**
 * Result of a rewarded ad, handed to the game through CallBackManager.
 */
public interface ADCallBack {
    void onAdClosed(int adType, String entryPoint, String planId);

    void onAdFailed(int adType, int errorCode);
}
