/*
 * Drives the SDK's customer-service screens under Robolectric. Each test logs in as a guest
 * through the bridge and calls a GMSDK entry point. It then builds the activity from the intent
 * Play reports as started next, clicks through it, and checks both the shown text and the requests
 * the game server recorded. Rating checks take the count of "faq/rate" requests before the click
 * and wait for it to grow, so an earlier request on the server cannot satisfy the wait. The
 * helpers at the end hold the waiting and lookup logic shared by all four tests.
 */
package com.global.sdk.kf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.landui.LandVipActivity;
import com.global.sdk.ui.NormalQuestionActivity;
import com.global.sdk.ui.kf.KeFuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import bridgeClass.GumeProxy;
import gameserver.GameServer;
import main.Play;

/** Customer service, FAQ side: GMSDK.showServiceCenter / showQuestions / showVipServiceCenter. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void serviceCenterFaqPathRatesAQuestion() {
        GameServer server = login("kf-login-1");
        GMSDK.showServiceCenter();
        // The SDK only asks for the activity to start and Robolectric does not launch it, so the
        // test builds it from the started intent and runs it through setup (create, start,
        // resume).
        Activity kf = Robolectric.buildActivity(KeFuActivity.class, Play.nextStarted()).setup().get();
        kf.findViewById(R.id.gm_cs_common_problems).performClick();
        // The wait holds until the list is inflated and has exactly two entries, meaning the FAQ
        // types have loaded; any other count keeps waiting.
        ListView types = awaitList(kf, R.id.lv_common_problems, 2);
        // performItemClick with a null view still fires the list's item listener, here for the
        // first type at position 0.
        types.performItemClick(null, 0, 0);
        ListView questions = awaitList(kf, R.id.lv_problem_second, 2);
        // Position 1 picks the second question of that type, whose text the next assertions check.
        questions.performItemClick(null, 1, 1);
        Play.await(() -> kf.findViewById(R.id.tv_problem_q) != null);
        assertEquals("Q:I forgot my password", text(kf, R.id.tv_problem_q));

        // Counted before the click so that awaitRequest waits for a new rate request, not one from
        // an earlier step.
        int rated = count(server, "faq/rate");
        kf.findViewById(R.id.iv_q_problem_evaluation1).performClick();
        Map<String, String> rate = awaitRequest(server, "faq/rate", rated);
        // The first evaluation icon is expected to send score 1 for question 102; the landscape
        // test's useless button sends score 2.
        assertEquals("102", rate.get("question_id"));
        assertEquals("1", rate.get("score"));
        assertEquals(kf.getString(R.string.gm_answer_good), text(kf, R.id.tv_remark_problem_bottom));
    }

    @Test
    public void questionsSearchFindsAQuestionByItsAnswer() {
        login("kf-login-2");
        GMSDK.showQuestions();
        Activity faq = Robolectric.buildActivity(NormalQuestionActivity.class, Play.nextStarted()).setup().get();
        // Waiting for the two types first ensures the screen has loaded before search is opened.
        awaitList(faq, R.id.lv_common_problems, 2);
        faq.findViewById(R.id.tv_search_problems).performClick();
        Play.await(() -> faq.findViewById(R.id.et_search_problems_keyword) != null);
        ((EditText) faq.findViewById(R.id.et_search_problems_keyword)).setText("ORDER");
        faq.findViewById(R.id.tv_search_problems_go).performClick();
        ListView found = awaitList(faq, R.id.lv_search_problems, 1);
        // getView builds a fresh row for position 0, whose title view is read directly.
        assertEquals("I paid but got nothing", ((TextView) found.getAdapter().getView(0, null, found)
                .findViewById(R.id.tv_gm_problem_item_name)).getText().toString());
    }

    @Test
    public void serviceCenterMailFacebookAndVipEntryOnlyFromLevelThree() {
        GameServer server = login("kf-login-3");
        String uid = Config.getInstance().getmUser().getUid();
        // Level 2 is one below the threshold of three, so this screen's VIP entry must stay
        // hidden.
        server.setVipLevel(uid, 2);
        // Snapshot of balance requests, so the wait below detects the request this screen makes.
        int asked = count(server, "account/balance");
        GMSDK.showServiceCenter();
        Activity low = Robolectric.buildActivity(KeFuActivity.class, Play.nextStarted()).setup().get();
        low.findViewById(R.id.gm_cs_email).performClick();
        // The mail button starts a chooser, and the mailto intent it wraps sits in the standard
        // EXTRA_INTENT extra.
        Intent mail = Play.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());
        low.findViewById(R.id.gm_cs_facebook).performClick();
        assertEquals("https://www.facebook.com/example.game", Play.nextStarted().getDataString());
        // A new account/balance request shows the screen has asked for the user's level, so the
        // later GONE check on low runs after that answer.
        Play.await(() -> count(server, "account/balance") > asked);
        server.setVipLevel(uid, 3);
        GMSDK.showServiceCenter();
        Activity high = Robolectric.buildActivity(KeFuActivity.class, Play.nextStarted()).setup().get();
        // A second screen opened after raising the level to three shows the VIP entry, while the
        // first one, opened at level 2, keeps it hidden.
        Play.await(() -> high.findViewById(R.id.gm_cs_vip_service).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, low.findViewById(R.id.gm_cs_vip_service).getVisibility());

        GMSDK.showVipServiceCenter();
        Activity vip = Robolectric.buildActivity(LandVipActivity.class, Play.nextStarted()).setup().get();
        // The landscape VIP screen labels its channel with the value that the next click opens.
        assertEquals("Facebook", text(vip, R.id.gm_vip_channel));
        vip.findViewById(R.id.gm_vip_layout).performClick();
        assertEquals("https://www.facebook.com/example.vip", Play.nextStarted().getDataString());

        // settings without a customer section still open the portrait VIP screen
        Config.getInstance().getSetting().setCustomer(null);
        // The VIP layout is expected to appear inside high's own view tree after the click.
        high.findViewById(R.id.gm_cs_vip_service).performClick();
        Play.await(() -> high.findViewById(R.id.gm_vip_layout) != null);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void landscapeServiceCenterFaqRatesUselessAndOpensTheFanPage() {
        GameServer server = login("kf-login-4");
        GMSDK.showServiceCenter();
        Activity faq = Robolectric.buildActivity(KeFuActivity.class, Play.nextStarted()).setup().get();
        faq.findViewById(R.id.gm_cs_common_problems).performClick();
        // This layout lists three rows, and position 2 is the question whose title is asserted
        // below.
        ListView list = awaitList(faq, R.id.lv_common_problems, 3);
        // The row returned by getView is clicked itself, so the row's own click handler runs
        // rather than the list's item listener.
        list.getAdapter().getView(2, null, list).performClick();
        Play.await(() -> faq.findViewById(R.id.tv_problem_title) != null);
        assertEquals("I paid but got nothing", text(faq, R.id.tv_problem_title));

        int rated = count(server, "faq/rate");
        faq.findViewById(R.id.rl_useless).performClick();
        Map<String, String> rate = awaitRequest(server, "faq/rate", rated);
        assertEquals("201", rate.get("question_id"));
        // Score 2 marks the answer as useless, and the useless panel then becomes visible.
        assertEquals("2", rate.get("score"));
        assertEquals(View.VISIBLE, faq.findViewById(R.id.ll_useless).getVisibility());
        faq.findViewById(R.id.tv_go_fans_page).performClick();
        assertEquals("https://www.facebook.com/example.game", Play.nextStarted().getDataString());
    }

    /** Starts the game and logs in as a guest; returns the game server. */
    private static GameServer login(String callId) {
        GameServer server = Play.servers();
        Play.startGame();
        GumeProxy.QuickLogin(callId, "{}");
        // The login's reply is awaited here, so the guest is logged in before the caller opens a
        // screen.
        Play.answer(callId);
        return server;
    }

    private static ListView awaitList(Activity activity, int id, int count) {
        // The null check comes first because the list may not be inflated yet; the cast runs only
        // once findViewById returns a view.
        Play.await(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getCount() == count);
        return activity.findViewById(id);
    }

    /** Waits until the server has more than before requests of the method; returns the last one. */
    private static Map<String, String> awaitRequest(GameServer server, String method, int before) {
        Play.await(() -> count(server, method) > before);
        Map<String, String> last = null;
        // The loop keeps overwriting last, so the most recent matching request wins: with two
        // faq/rate requests, the second is returned.
        for (Map<String, String> params : server.getRequests()) {
            if (method.equals(params.get("method"))) {
                last = params;
            }
        }
        return last;
    }

    private static int count(GameServer server, String method) {
        // The code counts the entries of getMethods equal to method. For example, [faq/rate,
        // account/balance, faq/rate] gives 2 for "faq/rate".
        return (int) server.getMethods().stream().filter(method::equals).count();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
