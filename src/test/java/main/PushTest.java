/*
 * Exercises push handling and the play-time service after Play.startGame. A data message given to
 * MyFirebaseMessagingService must finish one MyWorker job, and a new token must reach AppsFlyer.
 * GMSDK.getFcmToken must make the token reach the game server under the device's advertising id.
 * TimerSever must post a foreground notification and add one to the live-time counter per tick,
 * and clicking its notification must reopen the game activity through NotificationClickReceiver.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.appsflyer.AppsFlyerLib;
import com.global.sdk.GMSDK;
import com.global.sdk.base.Config;
import com.global.sdk.base.EventInfo;
import com.global.sdk.firebase.MyFirebaseMessagingService;
import com.global.sdk.firebase.MyWorker;
import com.global.sdk.util.NotificationClickReceiver;
import com.global.sdk.util.SharedPreferencesUtil;
import com.global.sdk.util.TimerSever;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import gameserver.GameServer;

/** Push messages and tokens, and the play-time service's notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Counts MyWorker jobs, found by their class-name tag, that have succeeded. The future's get
     * blocks, and any failure becomes a test failure.
     */
    private static int workersDone() {
        try {
            int n = 0;
            for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag(MyWorker.class.getName()).get()) {
                n += info.getState() == WorkInfo.State.SUCCEEDED ? 1 : 0;
            }
            return n;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dataMessageRunsMyWorkerAndTokensReachAppsFlyerAndTheServer() {
        Play.startGame();
        GameServer server = Play.servers();
        // Jobs from earlier tests may still be recorded, so the count is compared against this
        // baseline.
        int before = workersDone();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The message carries only data (gift 7) and no notification part.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("gift", "7"), null));
        Play.await(() -> workersDone() == before + 1);

        service.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", AppsFlyerLib.uninstallToken);

        GMSDK.getFcmToken();
        // The server files the token under the advertising id held in Config, so that id is the
        // lookup key.
        String deviceId = Config.getInstance().getAd();
        Play.await(() -> server.fcmToken(deviceId) != null);
        assertEquals(FirebaseInstanceId.token, server.fcmToken(deviceId));
    }

    @Test
    public void playTimeServiceCountsTicksAndItsNotificationOpensTheGame() throws Exception {
        GameActivity game = Play.startGame();
        // The tick count persists in shared preferences across tests, so it is read first as a
        // baseline.
        int count = SharedPreferencesUtil.getInt(EventInfo.SP_APP_LIVE_TIME, 0);
        TimerSever service = Robolectric.buildService(TimerSever.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Advancing the clock by exactly one TICK_MILLIS must add exactly one to the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimerSever.TICK_MILLIS));
        assertEquals(count + 1, SharedPreferencesUtil.getInt(EventInfo.SP_APP_LIVE_TIME, 0));

        notification.contentIntent.send();
        // Robolectric records the broadcast but does not hand it to manifest receivers: hand it on as Android would
        Application app = RuntimeEnvironment.getApplication();
        Intent click = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(NotificationClickReceiver.class.getName(), click.getComponent().getClassName());
        // The receiver is called directly with the recorded intent, and the activity it starts is
        // checked next.
        new NotificationClickReceiver().onReceive(app, click);
        Intent opened = Play.nextStarted();
        assertEquals(game.getClass().getName(), opened.getComponent().getClassName());
    }
}
