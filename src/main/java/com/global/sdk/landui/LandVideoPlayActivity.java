/*
 * Plays video exactly as VideoPlayActivity does, except that orientation() requests landscape.
 */
package com.global.sdk.landui;

import android.content.pm.ActivityInfo;

import com.global.sdk.ui.VideoPlayActivity;

/**
 * Landscape video player: VideoPlayActivity in landscape.
 */
public class LandVideoPlayActivity extends VideoPlayActivity {

    @Override
    protected int orientation() {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
