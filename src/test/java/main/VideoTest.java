/*
 * Calls GMSDK.playVideo once per direction and checks which player screen is started. It then
 * builds the landscape screen and checks the jzvd player's title and its URL for the app id. It
 * also checks that playback has left the idle state and that the close button finishes the screen.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.landui.LandVideoPlayActivity;
import com.global.sdk.ui.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/** GMSDK.playVideo opens the landscape (direction 0) or portrait player with the jzvd player. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Test
    public void playVideoOpensThePlayerForTheDirectionAndPlaysTheAppsVideo() {
        Play.startGame();
        // Direction 1 must open the portrait player and direction 0 the landscape one, and each
        // started intent is taken off the queue in turn.
        GMSDK.playVideo("Trailer", "app-9", 1);
        assertEquals(VideoPlayActivity.class.getName(), Play.nextStarted().getComponent().getClassName());
        GMSDK.playVideo("Trailer", "app-9", 0);
        Intent started = Play.nextStarted();
        assertEquals(LandVideoPlayActivity.class.getName(), started.getComponent().getClassName());

        LandVideoPlayActivity screen = Robolectric.buildActivity(LandVideoPlayActivity.class, started).setup().get();
        JzvdStd player = screen.findViewById(R.id.gm_video_player);
        assertEquals("Trailer", player.titleTextView.getText().toString());
        // The URL is also the failure message; only its ending with the app id is checked.
        assertTrue(player.jzDataSource.getCurrentUrl().toString(), player.jzDataSource.getCurrentUrl().toString().endsWith("video?app_id=app-9"));
        assertNotEquals(Jzvd.STATE_IDLE, player.state);
        screen.findViewById(R.id.gm_video_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
