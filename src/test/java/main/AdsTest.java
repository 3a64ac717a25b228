/*
 * Checks rewarded-ad showing through ADSDK.doShowAD. start writes a settings copy with the given
 * keys, starts the game and waits for the settings fetch that triggers preloading. It then records
 * every GMSDK callback message in codes, and answer waits for the first message with a given code
 * and returns its obj as text. The Google and Facebook preload queues and ADSDK's request counter
 * live on singletons. For that reason start clears the queues, and restoreSettings resets the
 * counter and the settings property after each test.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Message;

import com.global.sdk.ADSDK;
import com.global.sdk.GMSDK;
import com.global.sdk.ad.ADVideoFb;
import com.global.sdk.ad.ADVideoGg;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.ui.dialog.DialogPresenter;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** Rewarded ads through ADSDK, ADVideoGg / ADVideoFb and the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit makes a fresh instance for each test method, so each test gets a new list. answer
     * reads the first message of a code, so a test that reuses a code clears the list first.
     */
    private final List<Message> codes = new ArrayList<>();

    @After
    public void restoreSettings() {
        System.clearProperty("gameserver.settings");
        // The request counter lives on the ADSDK singleton and would otherwise carry into the next
        // test.
        ADSDK.getInstance().setRequestTimes(0);
    }

    /** Serves a copy of settings.json with these "setting" values changed ("ads_rule." keys go into ads_rule). */
    private static void settings(String... keyValues) throws Exception {
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/gameserver/settings.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject setting = all.getAsJsonObject("setting");
        // Arguments come as key, value pairs, and an odd count throws at keyValues[i + 1]. For
        // example, "ads_rule.polls_num", "0" sets setting.ads_rule.polls_num to "0"; every value
        // is written as a string.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = keyValues[i];
            JsonObject target = key.startsWith("ads_rule.") ? setting.getAsJsonObject("ads_rule") : setting;
            // The prefix is removed before writing, so "ads_rule.priority" becomes key "priority"
            // inside ads_rule.
            target.addProperty(key.replace("ads_rule.", ""), keyValues[i + 1]);
        }
        File copy = File.createTempFile("settings", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("gameserver.settings", copy.getPath());
    }

    /** The game started as a fresh process with those settings; the SDK's answers are recorded in codes. */
    private void start(String... keyValues) throws Exception {
        // The copy must be in place before startGame so the first settings fetch already sees it.
        settings(keyValues);
        Config.getInstance().setSetting(null);
        ADVideoFb.getInstance().preLoadFbQueue.clear(); // ads another test left preloaded
        ADVideoGg.getInstance().preLoadGgQueue.clear();
        Play.startGame();
        Play.await(() -> Config.getInstance().getSetting() != null); // init then preloads (preLoadAds)
        // The callback is registered only after the settings arrive, so messages sent during
        // startup are not in codes.
        GMSDK.setCallBack(codes::add);
    }

    private String answer(int what) {
        Play.await(() -> codes.stream().anyMatch(m -> m.what == what));
        // String.valueOf turns a null obj into "null". Answers are compared as text, such as
        // {"status":"1"} or -1.
        return String.valueOf(codes.stream().filter(m -> m.what == what).findFirst().get().obj);
    }

    @Test
    public void preloadedRewardedAdPlaysAndAnswers511WhenClosed() throws Exception {
        start("enable_ads", "adOpen", "ads_rule.priority", "gg_unit-a,fb_place-b", "ads_rule.polls_num", "");
        // The test waits for a queued Google ad so the show uses the preloaded one.
        Play.await(() -> ADVideoGg.getInstance().preLoadGgQueue.peek() != null);
        // showCount is a static counter shared across tests, so only this call's increase is
        // checked.
        int shown = RewardedAd.showCount;
        ADSDK.getInstance().doShowAD("{\"adType\":\"13\",\"info\":\"chest-1\"}");
        assertEquals("{\"status\":\"1\"}", answer(511));
        assertEquals(shown + 1, RewardedAd.showCount);
        // The info field of the request is kept as the extra.
        assertEquals("chest-1", ADSDK.getInstance().getExtra());
    }

    /** polls_num "0" gives the polling list no slots; the priority list's ad still plays and the next preload runs. */
    @Test
    public void pollsNumZeroLeavesThePriorityListPlaying() throws Exception {
        start("enable_ads", "adOpen", "ads_rule.priority", "gg_unit-a", "ads_rule.polls_num", "0");
        Play.await(() -> ADVideoGg.getInstance().preLoadGgQueue.peek() != null);
        // An empty JSON request still shows the preloaded ad.
        ADSDK.getInstance().doShowAD("{}");
        assertEquals("{\"status\":\"1\"}", answer(511));
    }

    /** A preloaded ad that can no longer be shown (spent, as an expired one) answers 512 and closes the spinner. */
    @Test
    public void aSpentPreloadedAdAnswers512() throws Exception {
        start("enable_ads", "adOpen", "ads_rule.priority", "gg_unit-a", "ads_rule.polls_num", "");
        Play.await(() -> ADVideoGg.getInstance().preLoadGgQueue.peek() != null);
        // Showing the preloaded ad directly spends it before doShowAD runs. The spinner is opened
        // to check that the 512 answer dismisses it.
        ADSDK.getInstance().getPreRewardedVideoAd().show(GMSDK.getActivity(), null);
        Dialog spinner = DialogPresenter.loadingDialog(GMSDK.getActivity());
        spinner.show();
        ADSDK.getInstance().doShowAD("{}");
        assertEquals("{\"status\":\"0\"}", answer(512));
        assertFalse(spinner.isShowing());

        codes.clear();
        // This part repeats the check with a Facebook-only priority. Clearing codes keeps the
        // earlier 512 from satisfying answer.
        start("enable_ads", "adOpen", "ads_rule.priority", "fb_place-b", "ads_rule.polls_num", "");
        Play.await(() -> ADVideoFb.getInstance().preLoadFbQueue.peek() != null);
        ADSDK.getInstance().getmPreFBRewardedVideoAd().show();
        // The direct show of the Facebook ad sends its own 511, which is awaited and discarded
        // before the real call.
        Play.await(() -> !codes.isEmpty()); // that show's own 511
        codes.clear();
        ADSDK.getInstance().doShowAD("{}");
        assertEquals("{\"status\":\"0\"}", answer(512));
    }

    @Test
    public void adsClosedAnswer512AndAChinaIpAnswers514() throws Exception {
        // With no overrides the shipped settings apply, and under them doShowAD answers 512 with
        // -1.
        start();
        ADSDK.getInstance().doShowAD("{}");
        assertEquals("-1", answer(512));
        // The property only changes what a new fetch returns, so the settings are fetched again
        // before showing. With enable_ip false, the answer is 514 with 3.
        settings("enable_ads", "adOpen", "enable_ip", "false");
        final boolean[] fetched = {false};
        GameHttpManager.doGetSysSetting(new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                fetched[0] = true;
            }
        });
        Play.await(() -> fetched[0]);
        ADSDK.getInstance().doShowAD("{}");
        assertEquals("3", answer(514));
    }

    @Test
    public void failedLoadsWalkThePriorityListUpToTwiceItsLengthAndRepeatedShowsStopAt512() throws Exception {
        // Both priority entries have empty ids, so every load fails and the SDK moves along the
        // list. Load requests made by the startup preloads are cleared first so only this call's
        // loads are counted.
        start("enable_ads", "adOpen", "ads_rule.priority", "gg_,fb_", "ads_rule.polls_num", "");
        com.facebook.ads.RewardedVideoAd.loadRequests.clear();
        RewardedAd.loadRequests.clear();
        ADSDK.getInstance().doShowAD("{}");
        // There are five loads in all, three of them Google with an empty id, and afterwards the
        // counter is back at 0.
        Play.await(() -> RewardedAd.loadRequests.size() + com.facebook.ads.RewardedVideoAd.loadRequests.size() == 5);
        assertEquals(Arrays.asList("", "", ""), RewardedAd.loadRequests);
        assertEquals(0, ADSDK.getInstance().getRequestTimes());

        // A counter of 9 is the state after many repeated shows: the call answers 512 with -1 at
        // once and resets the counter to 0.
        ADSDK.getInstance().setRequestTimes(9);
        ADSDK.getInstance().doShowAD("{}");
        assertEquals("-1", answer(512));
        assertEquals(0, ADSDK.getInstance().getRequestTimes());
    }
}
