// Stand-in for Facebook Audience Network's rewarded video: loads for any non-empty placement id, shows once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rewarded video that makes no network request and serves no real ad: loading just records the
 * placement id and answers itself, and showing reports completion at once.
 */
public class RewardedVideoAd implements Ad {
    // every placement id loaded, in order; how many ads were shown
    public static final List<String> loadRequests = Collections.synchronizedList(new ArrayList<>());
    public static volatile int showCount;

    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /** Load settings built by buildLoadAdConfig(). */
    public static class LoadConfig {
        private final RewardedVideoAdListener listener;

        LoadConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private RewardedVideoAdListener listener;

        LoadConfigBuilder() {
        }

        public LoadConfigBuilder withAdListener(RewardedVideoAdListener adListener) {
            listener = adListener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        loadRequests.add(placementId);
        final RewardedVideoAdListener l = listener;
        // Answers on the main looper: an empty or null placement id gets error 1001 "No fill", and
        // any other id loads.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (l != null) {
                    l.onError(this, new AdError(1001, "No fill"));
                }
            } else {
                loaded = true;
                if (l != null) {
                    l.onAdLoaded(this);
                }
            }
        });
    }

    /** An ad is good for one show. */
    public boolean isAdInvalidated() {
        return shown;
    }

    public boolean show() {
        if (!loaded || shown) {
            return false;
        }
        shown = true;
        showCount++;
        final RewardedVideoAdListener l = listener;
        // Impression, completion and close all fire in one post right after show, with no user
        // watching or closing anything.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onLoggingImpression(this);
                l.onRewardedVideoCompleted();
                l.onRewardedVideoClosed();
            }
        });
        return true;
    }
}
