/*
 * Starts main.GameActivity with Robolectric as a fresh process would and checks what its lifecycle
 * calls do in the SDK. Back opens GameExitDialog, a resume shows a held-back AccessDialog, destroy
 * shuts down the play-time executors, and a denied storage permission fails init and opens the
 * app's settings screen. Config is a singleton, so startGame resets its ad id, settings and init
 * flag first, and clearHeldBackDialog clears the held-back flag after each test.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.permission.PermissionUtils;
import com.global.sdk.ui.dialog.AccessDialog;
import com.global.sdk.ui.dialog.GameExitDialog;
import com.global.sdk.util.HeartLinkCount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import bridgeClass.GumeProxy;

/** The exit dialog and the lifecycle calls GameActivity forwards to GMSDK. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @After
    public void clearHeldBackDialog() {
        Config.getInstance().setShouldSHowAccess(false);
    }

    /** Starts main.GameActivity as Android would (a fresh process) and waits for init 100 and the settings. */
    private static ActivityController<GameActivity> startGame() {
        // The servers must be running before the activity starts, since startGame then waits for
        // init and the settings fetch.
        Play.servers();
        Config.getInstance().setAd("");
        Config.getInstance().setSetting(null);
        GumeProxy.SetSDKInitComplete("False");
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Both init success and the settings are awaited, so each test starts with Config filled.
        Play.await(() -> "True".equals(GumeProxy.IsSDKInitSuccess("")) && Config.getInstance().getSetting() != null);
        return game;
    }

    /**
     * Reads a static field by reflection; passing null as the instance works only for static
     * fields.
     */
    private static Object field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void backShowsTheExitDialogResumeShowsTheHeldBackRatingAndDestroyStopsTheTimers() throws Exception {
        ActivityController<GameActivity> game = startGame();
        GMSDK.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof GameExitDialog && exit.isShowing());
        exit.findViewById(R.id.tv_gm_exit_cancel).performClick(); // never the exit button: it ends the JVM
        assertFalse(exit.isShowing());

        Config.getInstance().setShouldSHowAccess(true);
        // The stop-to-resume cycle is what shows the held-back rating dialog, so the flag must be
        // set before it.
        game.pause().stop().restart().start().resume();
        Play.await(() -> ShadowDialog.getLatestDialog() instanceof AccessDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        game.pause().stop().destroy();
        // Destroy must shut timeExecutor down and leave HeartLinkCount's mExecutor null.
        assertTrue(((ExecutorService) field(GMSDK.class, "timeExecutor")).isShutdown());
        assertNull(field(HeartLinkCount.class, "mExecutor"));
    }

    @Test
    public void aDeniedPermissionAnswersInitFailAndOpensTheAppSettings() {
        GameActivity game = startGame().get();
        // The storage request code with a denied result drives the permission branch directly,
        // without a real prompt.
        game.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Play.await(() -> "Fail".equals(GumeProxy.IsSDKInitSuccess("")));
        assertEquals(game.getString(R.string.gm_give_app_permission), ShadowToast.getTextOfLatestToast());
        // The settings screen is the next recorded start.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Play.nextStarted().getAction());
    }
}
