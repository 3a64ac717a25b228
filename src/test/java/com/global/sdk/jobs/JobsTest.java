/*
 * Robolectric tests of SDK jobs as the game reaches them: role updates, tracker events, links, the
 * rating dialog, VIP level, translation and device facts. Most tests call startGame, which waits
 * for the server settings to load. Results are checked in the static event lists of
 * AppEventsLogger, AppsFlyerLib and FirebaseAnalytics, in intents from Play.nextStarted, or in
 * game-callback messages gathered by listen. useEvaluation swaps the server's settings through the
 * gameserver.settings property. restore puts back the locale, time zone, dialog and settings after
 * each test, because these are shared across the process.
 */
package com.global.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Message;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.appevents.AppEventsLogger;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.base.EventInfo;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.model.TranslationBean;
import com.global.sdk.ui.NewH5Activity;
import com.global.sdk.ui.dialog.AccessDialog;
import com.global.sdk.ui.dialog.DialogPresenter;
import com.global.sdk.util.SharedPreferencesUtil;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.Glink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

import bridgeClass.GumeProxy;
import gameserver.GameServer;
import main.GameActivity;
import main.Play;

/** Role data, events, links, the rating dialog, VIP level, translation and device facts, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Synchronized because listen's callback and the waiting test may reach the list from
     * different threads.
     */
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Captured when the test instance is built, so restore can put the defaults back after a test
     * changes them.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restore() throws Exception {
        // A dialog still on screen is closed so it cannot be picked up by the next test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Drops the dialog DialogPresenter kept, as a new process would have none.
        forgetRatingDialog();
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
        // Only when a test pointed the server at a changed settings file: the property is cleared
        // and the settings are fetched again from the shipped file.
        if (System.getProperty("gameserver.settings") != null) {
            System.clearProperty("gameserver.settings");
            loadSettings();
        }
    }

    @Test
    public void roleDataChangeUpdatesTheServerSendsTheEventsKeepsTheRoleListAndRatesAtConfiguredLevels() throws Exception {
        // play_time is emptied; the dialog checks below then follow game_level, which the shipped
        // settings give as 10,30.
        useEvaluation(e -> e.addProperty("play_time", ""));
        startGame();
        String uid = login("jobs-role");
        clearEvents();
        // Spot type 1 at level 9 stores the role on the server, adds fb_role_name to the Facebook
        // event and logs af_create_role to AppsFlyer.
        roleDataChange(uid, "1", "9");
        assertEquals("Aria", server().account(uid).roles.get("r1").get("role_name"));
        assertEquals("Aria", AppEventsLogger.events.get(0).params.getString("fb_role_name"));
        assertEquals("af_create_role", AppsFlyerLib.events.get(0).name);

        // Sending the same type-4 update twice leaves the saved role list with r1 and no "@#" in
        // it.
        roleDataChange(uid, "4", "9");
        roleDataChange(uid, "4", "9");
        String roles = SharedPreferencesUtil.getString(EventInfo.SP_GAME_ROLE_LIST_INFO + uid, "");
        assertTrue(roles.contains("\"roleId\":\"r1\"") && !roles.contains("@#"));

        // Level 11 is not one of the configured levels, so no dialog opens. Level 10 is one, so it
        // opens the AccessDialog and the last Firebase event is fire_level_achieved.
        roleDataChange(uid, "3", "11");
        assertNull(ShadowDialog.getLatestDialog());
        roleDataChange(uid, "3", "10");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccessDialog);
        assertEquals("fire_level_achieved", FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).name);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_access_dismiss).performClick();
    }

    @Test
    public void sendEventReachesTheThreeTrackersWithTheirPrefixes() throws Exception {
        startGame();
        clearEvents();
        GumeProxy.SendEvent("shop_open");
        // Each tracker gets the event name behind its own prefix: fb_, af_ and fire_.
        assertEquals("fb_shop_open", AppEventsLogger.events.get(0).name);
        assertEquals("af_shop_open", AppsFlyerLib.events.get(0).name);
        assertEquals("fire_shop_open", FirebaseAnalytics.events.get(0).name);

        GumeProxy.SendEvent("level_3_achieved");
        // A name of the form level_N_achieved also sends fb_mobile_achievement_unlocked, logged
        // before the prefixed name. Firebase's prefixed event is the third in its list.
        assertEquals("fb_mobile_achievement_unlocked", AppEventsLogger.events.get(1).name);
        assertEquals("fb_level_3_achieved", AppEventsLogger.events.get(2).name);
        assertEquals("fire_level_3_achieved", FirebaseAnalytics.events.get(2).name);
    }

    @Test
    public void openUrlAndTheWebPageFacebookPageAndRatingLinks() throws Exception {
        startGame();
        GumeProxy.OpenUrl("https://example.com/news");
        // OpenUrl starts an ACTION_VIEW intent for the address exactly as given.
        assertView("https://example.com/news");

        GMSDK.doOpenURLbyWebView("https://example.com/event");
        Intent page = Play.nextStarted();
        // doOpenURLbyWebView starts NewH5Activity instead, and its WebView loads the address.
        NewH5Activity h5 = Robolectric.buildActivity(NewH5Activity.class, page).setup().get();
        assertEquals("https://example.com/event", shadowOf((WebView) h5.findViewById(R.id.webview)).getLastLoadedUrl());

        GMSDK.doOpenURL(false, "https://www.facebook.com/example.game");
        assertView("https://www.facebook.com/example.game");
        installFacebook();
        GMSDK.doOpenURL(false, "https://www.facebook.com/example.game");
        assertView("fb://page/100000000000000");
        // Platform "2" opens the Facebook page id when one is given and the app is installed, and
        // the web link when the id is empty. Platform "3" opens the web link.
        GMSDK.openPlatform("2", "https://www.facebook.com/x", "42");
        assertView("fb://page/42");
        GMSDK.openPlatform("2", "https://www.facebook.com/x", "");
        assertView("https://www.facebook.com/x");
        GMSDK.openPlatform("3", "https://example.com/web", "");
        assertView("https://example.com/web");

        // Choice "4" opens the store details page for the package, and choice "5" opens the
        // support mail link.
        GMSDK.doCommentOrTeasing("4");
        assertView("market://details?id=com.global.sdk");
        GMSDK.doCommentOrTeasing("5");
        assertView("mailto:support@example.com");
    }

    /** Without the Facebook app a platform page id cannot open; the platform's web link opens instead. */
    @Test
    public void openPlatformWithAPageIdOpensTheWebLinkWithoutTheFacebookApp() throws Exception {
        startGame();
        // Each test starts with a fresh package manager, so the Facebook app is not installed
        // here.
        GMSDK.openPlatform("2", "https://www.facebook.com/x", "42");
        assertView("https://www.facebook.com/x");
    }

    @Test
    public void theWebPageStopsAtACertificateErrorWithNothingToContinue() throws Exception {
        startGame();
        GMSDK.doOpenURLbyWebView("https://example.com/event");
        WebView view = Robolectric.buildActivity(NewH5Activity.class, Play.nextStarted()).setup().get().findViewById(R.id.webview);
        // The page's only recorded answer to a certificate error is cancel.
        assertEquals(List.of("cancel"), Play.sslErrorAnswer(view));
    }

    @Test
    public void naverCafeOpensOnlyForKorean() throws Exception {
        // With a US locale, platform "1" does not open the cafe home.
        Locale.setDefault(Locale.US);
        startGame();
        int opened = Glink.startHomeCount;
        GMSDK.openPlatform("1", "", "");
        assertEquals(opened, Glink.startHomeCount);

        // With a Korean locale, the restarted game sets the cafe id to 10001, and platform "1"
        // opens the cafe home once.
        Locale.setDefault(Locale.KOREA);
        startGame();
        assertEquals(10001, Glink.cafeId);
        GMSDK.openPlatform("1", "", "");
        assertEquals(opened + 1, Glink.startHomeCount);
    }

    @Test
    public void showAccessDialogLikeOpensTheStorePageAndDislikeTheRoastLink() throws Exception {
        startGame();
        GMSDK.showAccessDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_access_like).performClick();
        // "Like" opens the store details page, with the intent aimed at the package
        // com.android.vending, and it closes the dialog.
        Intent store = Play.nextStarted();
        assertEquals("market://details?id=com.global.sdk", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(dialog.isShowing());

        GMSDK.showAccessDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_access_dislike).performClick();
        // "Dislike" opens the support mail link.
        assertView("mailto:support@example.com");

        // no app opens the roast link: the dialog still closes
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        GMSDK.showAccessDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_access_dislike).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** No dialog without settings or a rule group; a new game activity gets a dialog of its own. */
    @Test
    public void ratingDialogNeedsSettingsAndARuleGroupAndFollowsTheGameActivity() throws Exception {
        // An empty rule group gives no dialog. The same holds with the group removed and with no
        // settings at all.
        useEvaluation(e -> e.add("android_rule_group", new JsonArray()));
        startGame();
        DialogPresenter.gotoAccessDialog();
        useEvaluation(e -> e.remove("android_rule_group"));
        GMSDK.showAccessDialog();
        Config.getInstance().setSetting(null);
        DialogPresenter.gotoAccessDialog(GMSDK.getActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // With the property cleared, the restarted game loads the shipped settings, and the dialog
        // opens.
        System.clearProperty("gameserver.settings");
        startGame();
        DialogPresenter.gotoAccessDialog(GMSDK.getActivity());
        ShadowDialog.getLatestDialog().dismiss();
        GameActivity next = Play.startGame();
        DialogPresenter.gotoAccessDialog(next);
        // The dialog made for the new GameActivity is built on that activity, not reused from the
        // earlier one.
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** A rule group other than "3" reviews in the app; the play-time timer rates at a configured minute. */
    @Test
    public void ruleGroupChoosesInAppReviewAndThePlayTimeTimerOpensTheDialog() throws Exception {
        // Rule group "1" and play_time "1": the timer opens the dialog after the game starts, and
        // "like" shows the in-app review instead of opening the store.
        useEvaluation(e -> {
            JsonArray group = new JsonArray();
            group.add("1");
            e.add("android_rule_group", group);
            e.addProperty("play_time", "1");
        });
        forgetRatingDialog();
        Play.startGame();
        Play.await(() -> ShadowDialog.getLatestDialog() instanceof AccessDialog);
        int shown = ReviewManager.reviewShownCount;
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_access_like).performClick();
        assertEquals(shown + 1, ReviewManager.reviewShownCount);
    }

    @Test
    public void checkUserVipLevelAnswers903FromVipThreeAnd904Below() throws Exception {
        startGame();
        String uid = login("jobs-vip");
        // A VIP level of 3 answers with message 903 and a level of 2 with 904. Both go to the same
        // callback, in call order.
        listen(903, 904);
        server().setVipLevel(uid, 3);
        GMSDK.checkUserVipLevel();
        Play.await(() -> messages.size() >= 1);
        server().setVipLevel(uid, 2);
        GMSDK.checkUserVipLevel();
        Play.await(() -> messages.size() >= 2);
        assertEquals(903, messages.get(0).what);
        assertEquals(904, messages.get(1).what);
    }

    @Test
    public void translation2TextAnswers801WithTheTranslationOr802WithTheError() throws Exception {
        startGame();
        listen(801, 802);
        // A known target language answers 801 with a TranslationBean. An unknown one answers 802
        // with the error text as the message object.
        GMSDK.translation2Text("good luck", "ko");
        Play.await(() -> messages.size() >= 1);
        assertEquals(801, messages.get(0).what);
        assertEquals("[ko] good luck", ((TranslationBean) messages.get(0).obj).getTranslation());

        GMSDK.translation2Text("good luck", "??");
        Play.await(() -> messages.size() >= 2);
        assertEquals(802, messages.get(1).what);
        assertEquals("unknown language: ??", messages.get(1).obj);
    }

    @Test
    public void deviceFactsComeFromTheDeviceAndConfig() throws Exception {
        Locale.setDefault(Locale.TAIWAN);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        startGame();
        listen(1004);
        // getDeviceInfo returns a JSON string and also sends the same string to the game as
        // message 1004.
        String info = GMSDK.getDeviceInfo();
        Play.await(() -> messages.size() >= 1);
        assertEquals(1004, messages.get(0).what);
        assertEquals(info, messages.get(0).obj);
        JsonObject json = JsonParser.parseString(info).getAsJsonObject();
        // deviceId is the AppsFlyer advertiserId. system is the OS release, and model is brand and
        // model joined with nothing between them.
        assertEquals(AppsFlyerProperties.getInstance().getString("advertiserId"), json.get("deviceId").getAsString());
        assertEquals(Build.VERSION.RELEASE, json.get("system").getAsString());
        assertEquals(Build.BRAND + Build.MODEL, json.get("model").getAsString());
        // The Kolkata time zone gives GMT+05:30, and the Taiwan locale gives the language tag
        // zh-TW.
        assertEquals("GMT+05:30", GMSDK.doTimeZone());
        assertEquals("zh-TW", GMSDK.doLanguage());
        assertTrue(GMSDK.getDisableInterfaces().isEmpty());
    }

    // ---- helpers

    /**
     * Play.startGame as in a fresh process, then the settings.
     */
    private static void startGame() throws Exception {
        forgetRatingDialog();
        // Settings left from an earlier test are cleared, so the wait below passes only once this
        // start has fetched settings again.
        Config.getInstance().setSetting(null);
        Play.startGame();
        Play.await(() -> Config.getInstance().getSetting() != null);
    }

    /** A new process has no rating dialog yet (DialogPresenter keeps the one it made). */
    private static void forgetRatingDialog() throws Exception {
        // DialogPresenter keeps its dialog in the static field mAccessDialog, so the field is set
        // to null through reflection.
        Field dialog = DialogPresenter.class.getDeclaredField("mAccessDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    private static String login(String callId) {
        GumeProxy.QuickLogin(callId, "");
        // An answer that starts with "exception=" fails the test before the uid is read.
        assertFalse(Play.answer(callId).startsWith("exception="));
        return Config.getInstance().getmUser().getUid();
    }

    /** Keeps the game callback's messages of those codes. */
    private void listen(Integer... codes) {
        // Replaces the game callback. Each matching message is copied, since the original may be
        // recycled once the callback returns.
        GMSDK.setCallBack(m -> {
            if (Arrays.asList(codes).contains(m.what)) {
                messages.add(Message.obtain(m));
            }
        });
    }

    private static GameServer server() {
        return GameServer.current();
    }

    /** GumeProxy.RoleDataChange, then waits until the server has that update. */
    private static void roleDataChange(String uid, String type, String level) {
        // Counts the role/update calls made so far. The wait below ends only after a new one
        // arrives and the server shows this type and level for r1.
        int sent = Collections.frequency(server().getMethods(), "role/update");
        GumeProxy.RoleDataChange("{\"spotType\":\"" + type + "\",\"extra\":{\"roleName\":\"Aria\",\"roleServer\":\"s1\",\"roleLevel\":\""
                + level + "\",\"roleId\":\"r1\",\"vipLevel\":\"1\",\"serverName\":\"East\"}}");
        Play.await(() -> Collections.frequency(server().getMethods(), "role/update") > sent
                && type.equals(server().account(uid).roles.get("r1").get("spot_type"))
                && level.equals(server().account(uid).roles.get("r1").get("role_level")));
    }

    private static void clearEvents() {
        // These event lists are static, so entries from earlier calls are removed before the index
        // checks.
        AppEventsLogger.events.clear();
        AppsFlyerLib.events.clear();
        FirebaseAnalytics.events.clear();
    }

    private static void assertView(String uri) {
        // The next started intent must exist, be ACTION_VIEW and carry exactly this data string.
        Intent intent = Play.nextStarted();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static void installFacebook() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        // Registers com.facebook.katana with the package manager, so the SDK finds the Facebook
        // app installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Serves a copy of the shipped settings with the evaluation changed (game_level "10,30", play_time "2,5", rule group "3"), and loads it. */
    private static void useEvaluation(Consumer<JsonObject> change) throws Exception {
        // Reads the shipped settings from the working directory and edits only the
        // setting.evaluation object.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/gameserver/settings.json")), "UTF-8")).getAsJsonObject();
        change.accept(data.getAsJsonObject("setting").getAsJsonObject("evaluation"));
        File file = File.createTempFile("settings", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // The property is set before Play.servers() and loadSettings run, so the settings fetched
        // next come from the changed file.
        System.setProperty("gameserver.settings", file.getPath());
        Play.servers();
        loadSettings();
    }

    private static void loadSettings() {
        // A one-element array lets the callback set the flag that Play.await polls; it stays false
        // if the fetch never calls onSuccess.
        boolean[] done = new boolean[1];
        GameHttpManager.doGetSysSetting(new HttpRequestCallback() {
            @Override
            public void onSuccess(String msg) {
                done[0] = true;
            }
        });
        Play.await(() -> done[0]);
    }
}
