// Stand-in for Play Core's in-app review manager: the review flow always succeeds and is counted.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    // how many times requestReviewFlow ran / the review flow was shown
    public static volatile int requestCount;
    public static volatile int reviewShownCount;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        requestCount++;
        return Task.completed(new ReviewInfo());
    }

    /**
     * Counts each call as shown; Play may show nothing.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        reviewShownCount++;
        return Task.completed(null);
    }
}
