package com.global.sdk.ui;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.global.sdk.R;
import com.global.sdk.util.ConfigManager;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/**
 * Portrait video player. GMSDK.playVideo puts the title in "videoUrl" and the video app id in
 * "videoPath"; the video itself is served by the server's video page for that app id.
 */
public class VideoPlayActivity extends BaseActivity {

    private JzvdStd mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout that BaseActivity.onCreate set.
        setContentView(R.layout.gm_video_play);
        // Both take the same value, so entering full screen does not rotate. These are static
        // fields and apply to every Jzvd player.
        Jzvd.FULLSCREEN_ORIENTATION = orientation();
        Jzvd.NORMAL_ORIENTATION = orientation();
        String title = getIntent().getStringExtra("videoUrl");
        String appId = getIntent().getStringExtra("videoPath");
        // Plain concatenation: the server value must end with its own separator. A null app id
        // gives "video?app_id=", and "a b" becomes "a%20b".
        String url = ConfigManager.getInstance().getValue("server", "url")
                + "video?app_id=" + Uri.encode(appId == null ? "" : appId);
        mPlayer = findViewById(R.id.gm_video_player);
        mPlayer.setUp(url, title);
        mPlayer.startVideo();
        findViewById(R.id.gm_video_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dofinish();
            }
        });
    }

    /** The player's orientation; LandVideoPlayActivity plays in landscape. */
    protected int orientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen is paused.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Leaves full screen first.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
