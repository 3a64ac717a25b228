/*
 * Two tests. The first shows HttpProxy.post's three outcomes against the local GameServer. A good
 * reply calls onSuccess on the main thread with the raw JSON and then onSuccessObj with the parsed
 * TranslationBean. A reply the server refuses calls onFail with a non-empty message, and a
 * connection failure calls onError rather than onFail. The second test counts failed pay notices
 * for one order: the notice-failed callback runs once, on the fifth failure, and a later success
 * empties the failed list.
 */
package com.global.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.global.sdk.GMSDK;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.listenner.NotifyFaiedCallback;
import com.global.sdk.model.TranslationBean;
import com.global.sdk.network.HttpProxy;
import com.global.sdk.util.PayInfoOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;
import main.Play;

/** HttpProxy's three outcomes against the server stand-in, and the pay-notice retry cap. */
@RunWith(RobolectricTestRunner.class)
public class HttpAndNotifyRulesTest {

    /** Records each callback as "name:value" and the thread it ran on. */
    private static HttpRequestCallback recorder(final List<String> got) {
        // Each entry is "kind:value". For onSuccess the value starts with true or false, telling
        // whether the callback ran on the main looper; the test expects true.
        return new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                got.add("success:" + (Looper.myLooper() == Looper.getMainLooper()) + ":" + result);
            }

            @Override
            public void onSuccessObj(Object obj) {
                got.add("obj:" + ((TranslationBean) obj).getTranslation());
            }

            @Override
            public void onFail(String error) {
                got.add("fail:" + error);
            }
        };
    }

    @Test
    public void httpProxySucceedsFailsOnStatusFalseAndErrsOnIoFailure() throws Exception {
        GameServer server = Play.servers();
        // game_id is taken from Config and sent with the request along with os=android, as the
        // checks on the sent params below show.
        Config.getInstance().setGameId("10001");
        Map<String, String> params = new HashMap<>();
        params.put("method", "translate");
        params.put("text", "hello");
        params.put("target_lang", "vi");
        List<String> ok = new ArrayList<>();
        HttpProxy.post(params, TranslationBean.class, recorder(ok));
        Play.await(() -> ok.size() == 2);
        assertTrue(ok.get(0), ok.get(0).startsWith("success:true:{"));
        assertEquals("obj:[vi] hello", ok.get(1));
        // The last request the server recorded is the translate call just made.
        Map<String, String> sent = server.getRequests().get(server.getRequests().size() - 1);
        assertEquals("10001", sent.get("game_id"));
        assertEquals("android", sent.get("os"));

        // The same params with an unknown method make the server reply without success, which
        // arrives as onFail.
        params.put("method", "no/such");
        List<String> failed = new ArrayList<>();
        HttpProxy.post(params, TranslationBean.class, recorder(failed));
        Play.await(() -> failed.size() == 1);
        assertTrue(failed.get(0), failed.get(0).startsWith("fail:") && failed.get(0).length() > 5);

        int closedPort;
        // The socket binds a free ephemeral port and is closed at once, so a connect to that port
        // is very likely refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        final List<String> errors = new ArrayList<>();
        // No result class is passed. onFail is overridden only to record a wrong outcome, so the
        // single entry must come from onError.
        HttpProxy.post("http://127.0.0.1:" + closedPort + "/", params, null, new HttpRequestCallback() {
            @Override
            public void onError(String message) {
                errors.add(message);
            }

            @Override
            public void onFail(String error) {
                errors.add("fail instead of error");
            }
        });
        Play.await(() -> errors.size() == 1);
        assertTrue(errors.get(0), errors.get(0).toLowerCase().contains("refused"));
    }

    @Test
    public void aFailedPayNoticeIsRetriedUntilTheFifthFailureCallsEnough() {
        GMSDK.setMainActivity(null); // the notices are kept in this run's application storage
        final int[] enough = {0};
        NotifyFaiedCallback cb = () -> enough[0]++;
        // Stores the order GPA.1 under key p-1 with signature sig-1. The notices that follow refer
        // to it by the same receipt JSON and signature.
        PayInfoOrder.doPaySucc(0, "{\"orderId\":\"GPA.1\"}", "sig-1", "p-1", null);
        for (int i = 1; i <= 4; i++) {
            PayInfoOrder.doNotifyFailed("{\"orderId\":\"GPA.1\"}", "sig-1", cb);
        }
        // After four failures the callback has not run, and p-1 is still at position 0 of the
        // stored failures.
        assertEquals(0, enough[0]);
        assertEquals(0, PayInfoOrder.dogetNotifyFailedPosition("p-1"));
        PayInfoOrder.doNotifyFailed("{\"orderId\":\"GPA.1\"}", "sig-1", cb);
        // The fifth failure runs the callback exactly once.
        assertEquals(1, enough[0]);
        PayInfoOrder.doNotifySucc("{\"orderId\":\"GPA.1\"}", "sig-1");
        // A successful notice for the same order leaves nothing in the failed list.
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
    }
}
