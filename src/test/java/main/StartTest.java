/*
 * Starts the game activity from a reset state and checks what the SDK set up. This covers the init
 * answer, the activity handed to the menu and ad managers, and the analytics channel. It also
 * covers the billing client, Config's flags and advertiser id, and the requests the game server
 * received during this start.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerProperties;
import com.global.sdk.base.Config;
import com.global.sdk.ui.GooglePayManager;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import bridgeClass.GumeProxy;
import gameserver.GameServer;
import legend.bmt.legendmenu.StaticActivity;
import net.thdl.THAdsManager;

/** Android starts main.GameActivity; the SDK initialises against the stand-ins and answers 100. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void gameActivityStartsAndTheSdkInitialises() throws Exception {
        // Only methods recorded after this count are checked, so calls made by earlier tests do
        // not count.
        GameServer server = Play.servers();
        int sent = server.getMethods().size();
        // The static billing client is reset through reflection, so the non-null check below shows
        // this start created it.
        Field billing = GooglePayManager.class.getDeclaredField("billingClient");
        billing.setAccessible(true);
        billing.set(null, null);
        // With the setting cleared, the await below waits for settings fetched during this start.
        Config.getInstance().setSetting(null);

        GameActivity activity = Play.startGame();
        assertEquals("True", GumeProxy.IsSDKInitSuccess(""));
        assertSame(activity, StaticActivity.startedWith);
        assertSame(activity, THAdsManager.initActivity);
        assertEquals("reward", THAdsManager.bCalls.get(THAdsManager.bCalls.size() - 1));
        assertEquals("gm_official", UMConfigure.channel);
        assertFalse(Config.getInstance().getQoo());
        assertNotNull(billing.get(null));
        assertFalse(Config.getInstance().getLandscape());
        assertEquals(AppsFlyerProperties.getInstance().getString("advertiserId"), Config.getInstance().getAd());
        Play.await(() -> Config.getInstance().getSetting() != null);
        List<String> methods = server.getMethods().subList(sent, server.getMethods().size());
        // The method list is the failure message, so a missing request shows what was sent
        // instead.
        assertTrue(methods.toString(), methods.contains("activate") && methods.contains("heartbeat") && methods.contains("setting"));
    }
}
