/*
 * Robolectric tests that drive the SDK's payment, product-price and registration-gift paths the
 * way the game does: a GumeProxy call under a call id, then a wait for that id's answer through
 * Play.answer. The test doubles record everything. BillingClient decides whether the next Play
 * purchase is paid and keeps purchasesMade. GameServer keeps the requests, orders and notices it
 * received. A test changes server behaviour by pointing the "gameserver.settings" system property
 * at an edited copy of the settings file, and restoreSettings puts the old value back after each
 * test. Most steps are asynchronous, so results are awaited with Play.await rather than read at
 * once.
 */
package com.global.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.appsflyer.AppsFlyerProperties;
import com.edroity.nativebrige.Gate;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.landui.LandPayActivity;
import com.global.sdk.ui.GooglePayManager;
import com.global.sdk.ui.WebViewActivity;
import com.global.sdk.ui.dialog.PayTypeDialog;
import com.global.sdk.ui.dialog.PlatForPayDialog;
import com.global.sdk.util.PayInfoOrder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import bridgeClass.GumeProxy;
import gameserver.GameServer;
import main.Play;

/** Payment, product prices and the registration gift, from the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Exact answer strings the game receives for a cancelled or a failed payment; FAILED is also
     * searched for inside Gate.log.
     */
    private static final String CANCEL = "exception=PAY_CANCEL: PAY_CANCEL";
    private static final String FAILED = "exception=PAY_FAILED: PAY_FAILED";
    /**
     * Read when JUnit creates the instance for each test, before any settings() call, so it holds
     * the value the test started with.
     */
    private final String savedSettings = System.getProperty("gameserver.settings");

    @After
    public void restoreSettings() {
        // System.setProperty rejects a null value, so an absent property is cleared instead.
        if (savedSettings == null) {
            System.clearProperty("gameserver.settings");
        } else {
            System.setProperty("gameserver.settings", savedSettings);
        }
    }

    @Test
    public void googlePlayPaymentIsNotifiedAcknowledgedAndConsumed() {
        GameServer server = login();
        // No purchase has been marked paid yet, so this first payment ends with the cancel answer.
        GumeProxy.Payment("pay-cancel", new JSONObject(order("gem_60", "0.99")).toString());
        assertEquals(CANCEL, Play.answer("pay-cancel"));

        BillingClient.setNextPurchasePaid(true);
        GumeProxy.Payment("pay-google", new JSONObject(order("gem_60", "0.99")).toString());
        assertEquals("PAY_SUCC", Play.answer("pay-google"));
        BillingClient.PlayPurchase bought = lastPurchase();
        // The newest notice the server received must name the Play order id of this purchase.
        assertTrue(server.getNotices().get(server.getNotices().size() - 1).contains(bought.orderId));
        assertEquals("google", lastOrder(server).paidBy);
        // Consumption happens after the answer, so it is awaited; acknowledgement is checked only
        // once consumption is seen.
        Play.await(() -> bought.consumed);
        assertTrue(bought.acknowledged);
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
    }

    @Test
    public void refusedNoticeIsPayFailedKeptRetriedToItsLimitAndDeliveredAtNextStart() throws Exception {
        // the server checks the notices against another Play key: it refuses them
        settings("google", Base64.getEncoder().encodeToString(newKeys().getPublic().getEncoded()));
        // Logs in after settings() so this start reads the altered key.
        GameServer server = login();
        BillingClient.setNextPurchasePaid(true);
        GumeProxy.Payment("pay-refused", new JSONObject(order("gem_300", "4.99")).toString());
        assertEquals(FAILED, Play.answer("pay-refused"));
        BillingClient.PlayPurchase bought = lastPurchase();
        assertFalse(bought.acknowledged);

        // the refusal started payFailedNotify; each further call sends the kept notice again
        Play.await(() -> failures() == 1);
        for (int n = 2; n <= 5; n++) {
            GMSDK.payFailedNotify();
            // failures() returns -1 when nothing is kept, so the loop expects counts 2, 3, 4 and
            // then -1 once the fifth failure drops the notice.
            int expected = n < 5 ? n : -1; // the 5th failure gives up (enough()): the notice is dropped
            Play.await(() -> failures() == expected);
        }
        // Counts only pay/notify requests whose purchaseData carries this purchase's order id;
        // getOrDefault keeps requests without that field from failing the filter.
        long sent = server.getRequests().stream().filter(r -> "pay/notify".equals(r.get("method"))
                && r.getOrDefault("purchaseData", "").contains(bought.orderId)).count();
        assertEquals(6, sent);

        // the purchase is still owned; with the right key the next start delivers and consumes it
        restoreSettings();
        // The purchase is still unacknowledged and unconsumed, so this fresh start is expected to
        // find it, notify and consume it.
        Play.startGame();
        Play.await(() -> bought.consumed);
        assertEquals("paid", lastOrder(server).state);
    }

    @Test
    public void forgedPurchaseIsPayFailedAndNeverNotified() throws Exception {
        login();
        GumeProxy.Payment("pay-forged", new JSONObject(order("gem_980", "14.99")).toString());
        // Without a paid purchase this call answers CANCEL, which clears the pending answer before
        // the forged purchase arrives.
        assertEquals(CANCEL, Play.answer("pay-forged"));

        // Play's answer altered on the device: signed with a key that is not Play's
        String json = "{\"orderId\":\"GPA.0000-forged\",\"packageName\":\"com.global.sdk\",\"productId\":\"gem_980\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"forged-token\",\"acknowledged\":false}";
        // SHA1withRSA over the purchase JSON is the form Play signs with; the fresh key pair
        // cannot match the Play key in the server settings.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(newKeys().getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        Purchase forged = new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
        // BillingResult's constructor is not public, so reflection builds an OK result.
        Constructor<BillingResult> ok = BillingResult.class.getDeclaredConstructor(int.class, String.class);
        ok.setAccessible(true);
        // A null owner reads the static billingClient of GooglePayManager; its
        // purchasesUpdatedListener is the SDK's own handler, called here as Play would call it.
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) field(BillingClient.class, "purchasesUpdatedListener",
                field(GooglePayManager.class, "billingClient", null));
        listener.onPurchasesUpdated(ok.newInstance(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(forged));

        // The CANCEL answer was already taken, so the later failure is looked for in Gate.log
        // under the same call id.
        Play.await(() -> Gate.log.contains("pay-forged exception=PAY_FAILED: PAY_FAILED"));
        // An empty notify-failed store shows the forged purchase was never sent to the server.
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
    }

    @Test
    public void checkPaymentCurrencyAnswersPlayPrices() throws Exception {
        // Only the servers and a started game are needed; currency lookup runs without a login.
        Play.servers();
        start();
        GumeProxy.CheckPaymentCurrency("currency-1", "");
        JSONObject answer = new JSONObject(Play.answer("currency-1"));
        assertEquals("$", answer.getString("currency_symbol"));
        assertEquals(3, answer.getJSONArray("products").length());
        // Every first price must look like "$" plus digits plus ".99", for example "$0.99" or
        // "$14.99".
        assertTrue(answer.getJSONArray("products").getJSONObject(0).getString("price").matches("\\$\\d+\\.99"));
    }

    @Test
    public void registrationGiftIsClaimedAndConsumedButNotOnQoo() {
        GameServer server = login();
        BillingClient.PlayPurchase reward = grant("pre_register_reward");
        // Finds the ungranted pre-registration purchase on its own; the server must then receive a
        // book/create carrying that purchase token.
        GMSDK.checkRegistrationType();
        Play.await(() -> reward.consumed);
        assertTrue(server.getRequests().stream().anyMatch(r -> "book/create".equals(r.get("method"))
                && reward.purchaseToken.equals(r.get("purchase_token"))));

        BillingClient.PlayPurchase gift = grant("pre_register_gift");
        GMSDK.sendRegistrationGift(gift.orderId, "");
        Play.await(() -> gift.consumed);

        List<Integer> codes = new ArrayList<>();
        // Collects the what code of each callback message so the Qoo answers can be counted.
        GMSDK.setCallBack(message -> codes.add(message.what));
        // Config is a singleton shared by later tests, so the flag is reset in finally even if the
        // wait fails.
        Config.getInstance().setQoo(true);
        try {
            GMSDK.checkRegistrationType();
            GMSDK.sendRegistrationGift("GPA.none", "");
            GumeProxy.CheckPaymentCurrency("currency-qoo", "");
            Play.await(() -> codes.size() == 3);
        } finally {
            Config.getInstance().setQoo(false);
        }
        // Each of the three calls answers 1101 while Qoo is on, with no Play lookup.
        assertEquals(List.of(1101, 1101, 1101), codes);
    }

    @Test
    public void payDialogListsTheChannelsByItsRulesAndPaysOnTheWeb() throws Exception {
        // Enables four channels; the dialog's rules then decide which appear.
        settings("google,paypal,esgpay,mycard", null);
        GameServer server = login();
        // PayPal is not offered at 0.99; ESG pay is offered as card and wallet
        GumeProxy.Payment("pay-web", new JSONObject(order("gem_60", "0.99")).toString());
        ListView list = shown(PayTypeDialog.class).findViewById(R.id.gm_paytype_list);
        // esgpay yields two rows, esgpay and esgpay_wallet, and paypal is left out at 0.99.
        assertEquals(List.of("google", "esgpay", "esgpay_wallet", "mycard"), rows(list));

        click(list, "esgpay");
        Intent web = started(WebViewActivity.class.getName());
        assertEquals("esgpay", lastOrder(server).payType);
        // Robolectric does not launch started activities, so the page is built from the captured
        // Intent.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        ((WebViewActivity.GMGameInfo) shadowOf((android.webkit.WebView) page.findViewById(R.id.weblogin_wv))
                .getJavascriptInterface("GmGameInfo")).paySucc();
        assertEquals("PAY_SUCC", Play.answer("pay-web"));

        // an order from the no-limit pay never offers Google; above 0.99 PayPal is offered
        Map<String, String> noLimit = order("gem_300", "4.99");
        // With fromNoLimitPay set to "1" the list drops google, and at 4.99 paypal returns.
        noLimit.put("fromNoLimitPay", "1");
        GMSDK.doPay(noLimit);
        list = shown(PayTypeDialog.class).findViewById(R.id.gm_paytype_list);
        assertEquals(List.of("paypal", "esgpay", "esgpay_wallet", "mycard"), rows(list));

        // PayPal: the order gets its PayPal token and the approval page opens in the browser
        click(list, "paypal");
        // The paypal approval page opens as an ACTION_VIEW Intent, which is meant for the browser.
        Intent approve = started(Intent.ACTION_VIEW);
        GameServer.Order order = lastOrder(server);
        assertEquals("paypal", order.payType);
        // Fetching the approval URL stands in for the user approving; the check below relies on
        // the server updating the same Order object read earlier.
        new URL(approve.getDataString()).openStream().close();
        assertEquals("paypal", order.paidBy);
    }

    @Test
    public void aWebChannelAloneOrdersAsItselfAndItsPageTrustsOnlyItsOwnHost() throws Exception {
        Intent web = null;
        // Each pass enables one web channel alone, so the order must take that channel's pay type;
        // web ends as the molpay Intent.
        for (String channel : List.of("codapay", "esgpay", "molpay")) {
            settings(channel, null);
            GameServer server = login();
            GumeProxy.Payment("pay-" + channel, new JSONObject(order("gem_60", "0.99")).toString());
            web = started(WebViewActivity.class.getName());
            assertEquals(channel, lastOrder(server).payType);
        }
        WebView view = Robolectric.buildActivity(WebViewActivity.class, web).setup().get().findViewById(R.id.weblogin_wv);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // a certificate error stops the page at once: nothing offers to continue
        assertEquals(List.of("cancel"), Play.sslErrorAnswer(view));

        // a page of another host cannot report the payment; the pay server's own page can
        WebViewActivity.GMGameInfo bridge = (WebViewActivity.GMGameInfo) shadowOf(view).getJavascriptInterface("GmGameInfo");
        client.onPageStarted(view, "https://example.org/paid", null);
        bridge.paySucc();
        // Runs anything posted to the main looper, so a late answer would be present before its
        // absence is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Gate.results.containsKey("pay-molpay"));
        // Replacing "/pay?" with "/pay/complete?" keeps the pay server's host, so this paySucc is
        // accepted.
        client.onPageStarted(view, web.getStringExtra("url").replace("/pay?", "/pay/complete?"), null);
        bridge.paySucc();
        assertEquals("PAY_SUCC", Play.answer("pay-molpay"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void landscapePaysMyCardWithThePlatformBalanceAndCancelsAppota() {
        settings("google,mycard,appota", null);
        GameServer server = login();
        // Gives the guest a platform balance of 50, so the platform-balance dialog can offer it
        // for a 4.99 order.
        server.setBalance(Config.getInstance().getmUser().getUid(), "50");
        Activity game = GMSDK.getActivity();

        GumeProxy.Payment("pay-mycard", new JSONObject(order("gem_300", "4.99")).toString());
        Robolectric.buildActivity(LandPayActivity.class, started(LandPayActivity.class.getName())).setup();
        click(shown(PayTypeDialog.class).findViewById(R.id.gm_paytype_list), "mycard");
        shown(PlatForPayDialog.class).findViewById(R.id.tv_gm_plat_pay_use).performClick();
        // The card channel is started for a result from the game activity, so the test waits until
        // that start is queued.
        Play.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent myCard = shadowOf(game).getNextStartedActivityForResult().intent;
        // reduce((a, b) -> b) takes the last order/create request; use_coin_type "1" marks that
        // the balance was used.
        assertEquals("1", server.getRequests().stream().filter(r -> "order/create".equals(r.get("method")))
                .reduce((a, b) -> b).get().get("use_coin_type"));
        // Returning RESULT_OK to the game activity completes the card payment.
        shadowOf(game).receiveResult(myCard, Activity.RESULT_OK, new Intent());
        assertEquals("PAY_SUCC", Play.answer("pay-mycard"));
        assertEquals("mycard", lastOrder(server).paidBy);

        GumeProxy.Payment("pay-appota", new JSONObject(order("gem_60", "0.99")).toString());
        Robolectric.buildActivity(LandPayActivity.class, started(LandPayActivity.class.getName())).setup();
        click(shown(PayTypeDialog.class).findViewById(R.id.gm_paytype_list), "appota");
        Activity appota = Robolectric.buildActivity(com.global.sdk.ui.AppotaPayActivity.class,
                started("com.global.sdk.ui.AppotaPayActivity")).setup().get();
        Play.await(() -> "appota".equals(lastOrder(server).payType));
        // Leaving the appota page with back must cancel the payment.
        appota.onBackPressed();
        assertEquals(CANCEL, Play.answer("pay-appota"));
    }

    // ---- helpers

    /** Starts the game on a new device and logs in as its guest. */
    private static GameServer login() {
        GameServer server = Play.servers();
        start();
        // A random suffix keeps this login's answer apart from answers of earlier logins.
        String callId = "pay-login-" + UUID.randomUUID();
        GumeProxy.QuickLogin(callId, "");
        Play.answer(callId);
        return server;
    }

    private static void start() {
        // A new advertiser id per start makes each start look like a new device, so each login
        // gets its own guest.
        AppsFlyerProperties.values.put("advertiserId", UUID.randomUUID().toString());
        Play.startGame();
    }

    /** The nine fields the game hands to GumeProxy.Payment (and GMSDK.doPay). */
    private static Map<String, String> order(String productId, String price) {
        // LinkedHashMap keeps the fields in the order the game sends them.
        Map<String, String> o = new LinkedHashMap<>();
        o.put("productName", productId + " pack");
        o.put("productPrice", price);
        o.put("productId", productId);
        o.put("roleId", "7001");
        o.put("roleName", "Hero");
        o.put("serverId", "3");
        o.put("serverName", "S3");
        o.put("notifyUrl", "http://127.0.0.1:1/game-notify");
        // nanoTime makes extra differ per order so orders can be told apart.
        o.put("extra", "cp-" + System.nanoTime());
        return o;
    }

    /** A copy of the server's settings with another payment list and/or Play key. */
    private static void settings(String payment, String playKey) {
        try {
            // Reads the file named by GameServer.settingsPath() and edits a parsed copy, leaving
            // that file as it was.
            JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(GameServer.settingsPath())),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            s.getAsJsonObject("setting").addProperty("enable_payment", payment);
            if (playKey != null) {
                // A null playKey keeps the existing google_billing value; only enable_payment is
                // always replaced.
                s.addProperty("google_billing", playKey);
            }
            File file = File.createTempFile("settings", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
            // Only the system property changes; servers and starts made afterwards read this copy.
            System.setProperty("gameserver.settings", file.getPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static java.security.KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit RSA pair on each call, so its key never matches one in the settings.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static int failures() {
        List<com.global.sdk.model.PayNotifyBean> kept = PayInfoOrder.doGetNotifyFailed();
        // Reads only the first kept notice; -1 stands for an empty store, a count that never
        // occurs otherwise.
        return kept.isEmpty() ? -1 : kept.get(0).getFailedCount();
    }

    private static BillingClient.PlayPurchase lastPurchase() {
        // Fails when no purchase has been made; callers use it only after one.
        return BillingClient.purchasesMade.get(BillingClient.purchasesMade.size() - 1);
    }

    private static GameServer.Order lastOrder(GameServer server) {
        List<GameServer.Order> orders = server.getOrders();
        return orders.get(orders.size() - 1);
    }

    /** Play hands the account an item it did not buy through the game (a pre-registration reward). */
    private static BillingClient.PlayPurchase grant(String sku) {
        // A separate client with a no-op listener, so the grant reaches Play's records without
        // going through the SDK's purchase handling.
        BillingClient play = BillingClient.newBuilder(GMSDK.getActivity()).setListener((result, purchases) -> { }).build();
        BillingClient.setNextPurchasePaid(true);
        play.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(List.of(sku)).setType(BillingClient.SkuType.INAPP).build(),
                (result, details) -> play.launchBillingFlow(GMSDK.getActivity(),
                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build()));
        // Waits until the newest purchase is this sku, not merely any purchase.
        Play.await(() -> !BillingClient.purchasesMade.isEmpty() && lastPurchase().productId.equals(sku));
        return lastPurchase();
    }

    /**
     * Pass a null owner to read a static field.
     */
    private static Object field(Class<?> type, String name, Object owner) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        // A one-slot array carries the match out of the lambda; when several match, the last one
        // showing in the list wins.
        Object[] found = new Object[1];
        Play.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** The next started Intent for that class name or action (earlier ones are skipped). */
    private static Intent started(String classOrAction) {
        Intent[] found = new Intent[1];
        Play.await(() -> {
            // Each Intent taken from Play.nextStarted is used up, so a non-matching Intent is lost
            // to later calls; false lets Play.await poll again.
            for (Intent i; (i = Play.nextStarted()) != null; ) {
                if (classOrAction.equals(i.getAction())
                        || (i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Assumes the pay-type adapter holds the row names as Strings.
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static void click(ListView list, String row) {
        int position = rows(list).indexOf(row);
        // Builds the row view and passes its position as both position and id, as a real tap would
        // deliver.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
