/*
 * Drives the QooApp channel end to end. Each test starts the game, waits for its settings and
 * turns Config's Qoo flag on, then works through GumeProxy or GMSDK calls. Their answers are read
 * back through Play and checked against the game server's accounts and orders. Purchases go into
 * the QooApp SDK's static purchases list, which shows what is still left unconsumed. Config is one
 * shared instance, so the flag set here is undone after every test.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.edroity.nativebrige.Gate;
import com.global.sdk.GMSDK;
import com.global.sdk.base.Config;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.PaymentCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bridgeClass.GumeProxy;
import gameserver.GameServer;

/** The QooApp channel (Config's Qoo flag, as init sets it for qoo/confirm=1) through the QooApp stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QooTest {

    /**
     * Config is shared across tests and StartTest asserts the Qoo flag is off after a start, so
     * every test here ends by clearing it.
     */
    @After
    public void backToGoogle() {
        Config.getInstance().setQoo(false);
    }

    /** The game started as a fresh process, then switched to the Qoo channel. */
    private static GameActivity startQooGame() {
        // Clearing the setting first makes the await below wait for settings fetched by this
        // start, not ones left over from an earlier test.
        Config.getInstance().setSetting(null);
        GameActivity game = Play.startGame();
        Play.await(() -> Config.getInstance().getSetting() != null);
        Config.getInstance().setQoo(true);
        return game;
    }

    @Test
    public void qooLoginRestoresPurchasesThenPaysAndLogsOut() {
        GameActivity game = startQooGame();
        GameServer server = Play.servers();
        QooAppOpenSDK.signIn("qoo-user-1", "Mei", "");
        // a paid purchase left unconsumed in the Qoo store (the app stopped before consuming it)
        QooAppOpenSDK.setNextPurchasePaid(true);
        // The callbacks stay empty because only the recorded purchase matters: afterwards exactly
        // one paid purchase must sit in the store.
        QooAppOpenSDK.getInstance().purchase(new PaymentCallback() {
            public void onComplete(String result) {
            }

            public void onError(String result) {
            }

            public void onCancel() {
            }
        }, game, "gem_60", "old-order", "x");
        assertEquals(1, QooAppOpenSDK.purchases.size());

        // The login must create the account under the qooapp open id and give the user the uid and
        // token it answered. It must then pick up the leftover purchase, and the wait passes once
        // the store's list is empty.
        GumeProxy.QuickLogin("qoo-login", "");
        String token = Play.answer("qoo-login");
        GameServer.Account account = server.accountByOpenId("qooapp", "qoo-user-1");
        assertNotNull(account);
        assertEquals(account.uid, Config.getInstance().getmUser().getUid());
        assertEquals(token, Config.getInstance().getmUser().getToken());
        Play.await(() -> QooAppOpenSDK.purchases.isEmpty());

        QooAppOpenSDK.setNextPurchasePaid(true);
        // A paid order for the same product must answer PAY_SUCC and be recorded last on the
        // server with pay type qooapp. It must also leave nothing unconsumed in the store.
        GumeProxy.Payment("qoo-pay", "{\"productName\":\"60 gems\",\"productPrice\":\"0.99\",\"productId\":\"gem_60\",\"roleId\":\"r1\","
                + "\"roleName\":\"Mei\",\"serverId\":\"s1\",\"serverName\":\"One\",\"notifyUrl\":\"\",\"extra\":\"cp-1\"}");
        assertEquals("PAY_SUCC", Play.answer("qoo-pay"));
        assertEquals("qooapp", server.getOrders().get(server.getOrders().size() - 1).payType);
        assertTrue(QooAppOpenSDK.purchases.isEmpty());

        GumeProxy.Login("qoo-logout", "");
        // 115 answers LOGOUT_SUCCESS, then the Qoo login runs again (the stand-in's anonymous user) and answers its token
        Play.await(() -> Gate.log.contains("qoo-logout result=LOGOUT_SUCCESS") && !"LOGOUT_SUCCESS".equals(Gate.results.get("qoo-logout")));
        assertEquals(server.accountByOpenId("qooapp", QooAppOpenSDK.anonymousId).uid, Config.getInstance().getmUser().getUid());
        assertNull(Play.nextStarted()); // no login screen on Qoo
    }

    @Test
    public void theDisabledInterfacesAnswer1101OnQooOnly() {
        startQooGame();
        // Each of the five disabled interfaces must answer code 1101 through the GMSDK callback
        // while Qoo is on, and the wait counts them, so five calls give five 1101 codes. Code 603
        // must arrive as well, and no activity may be started.
        List<Integer> codes = new ArrayList<>();
        GMSDK.setCallBack((Message m) -> codes.add(m.what));
        assertEquals(Arrays.asList("showBind", "doQueryBind", "getPurchaseList", "checkRegistrationType", "sendRegistrationGift"),
                GMSDK.getDisableInterfaces());
        GMSDK.showBind();
        GMSDK.doQueryBind();
        GMSDK.getPurchaseList(null);
        GMSDK.checkRegistrationType();
        GMSDK.sendRegistrationGift("order-1", "payload-1");
        Play.await(() -> codes.stream().filter(c -> c == 1101).count() == 5);
        assertTrue(codes.contains(603));
        assertNull(Play.nextStarted());
        // Turning Qoo off must empty the disabled list, which shows the 1101 answers belong to the
        // Qoo channel only.
        Config.getInstance().setQoo(false);
        assertTrue(GMSDK.getDisableInterfaces().isEmpty());
    }
}
