/*
 * Robolectric end-to-end tests of account binding on both screen layouts. Each test first calls
 * guest, which restarts the game on a new device, logs in as a guest against the local GameServer
 * and sets the server field. openBind then starts the bind screen through GumeProxy.ShowBind. The
 * screen is driven by clicking its views and handing sign-in results back with
 * shadowOf(...).receiveResult. Bridge answers are read by call id with Play.answer, and
 * server.account(uid) shows what the server stored. guest must run before openBind, QueryBind or
 * any use of server.
 */
package com.global.sdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appsflyer.AppsFlyerProperties;
import com.edroity.nativebrige.Gate;
import com.global.sdk.R;
import com.global.sdk.landui.LandBindAndKefuActivity;
import com.global.sdk.landui.LandBindAndKefuFragment;
import com.global.sdk.landui.LandCustomerServerFragment;
import com.global.sdk.ui.BindAndKefuActivity;
import com.global.sdk.ui.TwitterLoginActivity;
import com.global.sdk.ui.kf.CustomerServerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import bridgeClass.GumeProxy;
import gameserver.GameServer;
import main.Play;

@RunWith(RobolectricTestRunner.class)
public class BindTest {
    /**
     * Null until guest runs; after that it holds the GameServer from the latest guest call.
     */
    private GameServer server;

    @Test
    public void queryBindIsNotBindForAGuestAndFailedWhenTheServerRefuses() {
        guest("bind-q-login");
        GumeProxy.QueryBind("bind-q-1", "");
        assertEquals("NOTBIND", Play.answer("bind-q-1"));
        // a restarted server no longer knows the session: login/types fails
        server.stop();
        // The server from this call is not kept in the field; only the bridge's answer is checked
        // afterwards.
        Play.servers();
        GumeProxy.QueryBind("bind-q-2", "");
        assertEquals("FAILED_OF_BIND", Play.answer("bind-q-2"));
    }

    @Test
    public void showBindBindsGoogleThenQueryBindIsBind() {
        String uid = guest("bind-g-login");
        FragmentActivity screen = openBind("bind-g-1", BindAndKefuActivity.class);
        TextView google = screen.findViewById(R.id.google_account).findViewById(R.id.bind_account);
        // The bind labels are filled in after the screen asks the server for the bind types, so
        // the test waits for text before it compares any label.
        Play.await(() -> google.length() > 0);
        assertEquals("V1.0.0", text(screen, R.id.tv_gm_versioncode));
        assertEquals("1", text(screen, R.id.tv_gm_releasecode));
        String unbound = screen.getString(R.string.gm_bind_type_bind);
        assertEquals(unbound, google.getText().toString());
        // Clicking the Google row starts a sign-in for result. The result fed back carries an id
        // and an id_token, which the screen sends on to bind.
        screen.findViewById(R.id.google_account).performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-" + uid).putExtra("id_token", "idt"));
        assertEquals("BIND_SUCCESS", Play.answer("bind-g-1"));
        // The server keeps the bound id under the open-id key "google", tied to this guest's uid.
        assertEquals("g-" + uid, server.account(uid).openIds.get("google"));
        String bound = screen.getString(R.string.gm_bind_type_bound);
        // After the bind reply, the row's label changes from the unbound string to the bound one.
        Play.await(() -> bound.equals(google.getText().toString()));
        GumeProxy.QueryBind("bind-g-2", "");
        assertEquals("ISBIND", Play.answer("bind-g-2"));
    }

    @Test
    public void facebookIdOfAnotherAccountIsRefusedAndCustomerServiceOpens() throws Exception {
        guest("bind-f-login");
        // A random id keeps this Facebook account from having been bound in an earlier test of the
        // same JVM.
        String fbId = "fb-" + UUID.randomUUID();
        // Another device logs in with this Facebook id first, so the id already belongs to a
        // different account and this guest's bind of it is refused.
        post("method=login/facebook&open_code=facebook&open_id=" + fbId);
        FragmentActivity screen = openBind("bind-f-1", BindAndKefuActivity.class);
        // The labels are waited for before the click, as in the Google test.
        Play.await(() -> ((TextView) screen.findViewById(R.id.google_account).findViewById(R.id.bind_account)).length() > 0);
        screen.findViewById(R.id.facebook_account).performClick();
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("user_id", fbId).putExtra("token", "fbt"));
        assertEquals("BIND_FAILED", Play.answer("bind-f-1"));
        // After the refusal, the customer-service entry pushes CustomerServerFragment as the top
        // fragment.
        screen.findViewById(R.id.bind_kefu).performClick();
        Play.await(() -> top(screen) instanceof CustomerServerFragment);
    }

    @Test
    public void emailBindInPortrait() {
        String uid = guest("bind-e-login");
        FragmentActivity screen = openBind("bind-e-1", BindAndKefuActivity.class);
        Play.await(() -> ((TextView) screen.findViewById(R.id.google_account).findViewById(R.id.bind_account)).length() > 0);
        screen.findViewById(R.id.register_account).performClick();
        Play.await(() -> top(screen) instanceof com.global.sdk.ui.GMBindFragment);
        // The address is built from the uid, so each run uses an address the server has not seen
        // before.
        String email = "p" + uid + "@example.com";
        input(screen, R.id.gm_email_form_email_et, email);
        click(screen, R.id.gm_email_form_send);
        // The code request runs in the background, so the test waits until the server has issued a
        // code for this address before typing it.
        Play.await(() -> GameServer.lastCode(email) != null);
        input(screen, R.id.gm_email_form_code_et, GameServer.lastCode(email));
        input(screen, R.id.gm_email_form_pwd_et, "secret1");
        input(screen, R.id.gm_email_form_pwdag_et, "secret1");
        click(screen, R.id.gm_email_form_submit);
        // BIND_SUCCESS arrives only after the code, password and repeated password are submitted
        // together on one form.
        assertEquals("BIND_SUCCESS", Play.answer("bind-e-1"));
        assertEquals(email, server.account(uid).email);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeBindsEmailThroughCodeThenPassword() {
        String uid = guest("bind-l-login");
        FragmentActivity screen = openBind("bind-l-1", LandBindAndKefuActivity.class);
        assertEquals("V1.0.0", text(screen, R.id.tv_gm_versioncode));
        // Only checks that newInstance returns that exact class; the empty argument is not used
        // further.
        assertEquals(LandBindAndKefuFragment.class, LandBindAndKefuFragment.newInstance("").getClass());
        GridView grid = screen.findViewById(R.id.gm_bind_gv);
        // The grid adapter is set once the bind types arrive, with five cells in the order given
        // in the next comment.
        Play.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        cell(grid, 4).performClick(); // google, facebook, line, twitter, email
        Play.await(() -> top(screen) instanceof com.global.sdk.landui.LandAccountLoginFragment);
        String email = "l" + uid + "@example.com";
        input(screen, R.id.gm_input_email_et, email);
        click(screen, R.id.rl_continue_gm_email_login);
        Play.await(() -> top(screen) instanceof com.global.sdk.landui.LandRegisterCaptchaFragment);
        String sent = GameServer.lastCode(email);
        click(screen, R.id.gm_resent_captcha_hint_bt); // the resent code is for binding too
        // A resend issues a new code, so the test waits until lastCode differs from the one first
        // sent.
        Play.await(() -> !sent.equals(GameServer.lastCode(email)));
        // The index of the last code/send in getMethods picks the matching entry of getRequests,
        // so the two lists must stay in step. The request's scene must be "bind".
        assertEquals("bind", server.getRequests().get(server.getMethods().lastIndexOf("code/send")).get("scene"));
        // This step's input field has the same id as the email field. input searches the top
        // fragment, so it finds the code field here and the password field in the next step.
        input(screen, R.id.gm_input_email_et, GameServer.lastCode(email));
        click(screen, R.id.rl_continue_gm_email_login);
        Play.await(() -> top(screen) instanceof com.global.sdk.landui.LandRegisterPasswordFragment);
        input(screen, R.id.gm_input_email_et, "secret2");
        click(screen, R.id.rl_continue_gm_email_login);
        assertEquals("BIND_SUCCESS", Play.answer("bind-l-1"));
        assertEquals(email, server.account(uid).email);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeBindsTwitterAndLineAndOpensCustomerService() {
        String uid = guest("bind-t-login");
        FragmentActivity screen = openBind("bind-t-1", LandBindAndKefuActivity.class);
        GridView grid = screen.findViewById(R.id.gm_bind_gv);
        Play.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        cell(grid, 3).performClick();
        Intent twitterIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // TwitterLoginActivity is built from the intent the bind screen started, and it starts its
        // own authorization activity for result.
        Activity twitter = Robolectric.buildActivity(TwitterLoginActivity.class, twitterIntent).setup().get();
        Intent authorize = shadowOf(twitter).getNextStartedActivityForResult().intent;
        shadowOf(twitter).receiveResult(authorize, Activity.RESULT_OK, new Intent().putExtra("user_name", "tw")
                .putExtra("user_id", "4242" + uid).putExtra("token", "t").putExtra("secret", "s"));
        // The Twitter activity's result code and intent are handed to the bind screen as the
        // result of the intent that opened it. Only then does the screen bind the account.
        shadowOf(screen).receiveResult(twitterIntent, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
        assertEquals("BIND_SUCCESS", Play.answer("bind-t-1"));
        assertEquals("4242" + uid, server.account(uid).openIds.get("twitter"));
        // The Line bind reuses the call id. Clearing the stored answer keeps the next check from
        // reading the Twitter answer again.
        Gate.results.remove("bind-t-1");
        // Cell 2 is Line, in the cell order noted above.
        cell(grid, 2).performClick();
        Intent line = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(line, Activity.RESULT_OK, new Intent().putExtra("access_token", "la")
                .putExtra("user_id", "U" + uid).putExtra("display_name", "Lin"));
        assertEquals("BIND_SUCCESS", Play.answer("bind-t-1"));
        assertEquals("U" + uid, server.account(uid).openIds.get("line"));
        screen.findViewById(R.id.rl_choose_account_customer).performClick();
        Play.await(() -> top(screen) instanceof LandCustomerServerFragment);
    }

    /** Starts the game afresh on a new device and logs in as its guest; returns the uid. */
    private String guest(String callId) {
        // a new process would start without an advertising id (Config outlives a test in the JVM)
        com.global.sdk.base.Config.getInstance().setAd("");
        // A new random advertiserId is what makes each call a new device, so QuickLogin creates a
        // new guest instead of finding an earlier one.
        AppsFlyerProperties.values.put("advertiserId", UUID.randomUUID().toString());
        Play.startGame();
        server = Play.servers();
        GumeProxy.QuickLogin(callId, "");
        // An answer that starts with "exception" fails the test right here, before the uid is
        // read.
        assertFalse(Play.answer(callId).startsWith("exception"));
        // The uid comes from the user that Config holds after the login.
        return com.global.sdk.base.Config.getInstance().getmUser().getUid();
    }

    private static FragmentActivity openBind(String callId, Class<? extends FragmentActivity> screenClass) {
        // ShowBind starts the bind screen. The started intent must name the expected portrait or
        // landscape class, and that class is then built from the intent and taken through setup.
        GumeProxy.ShowBind(callId, "");
        Intent intent = Play.nextStarted();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screenClass, intent).setup().get();
    }

    /** Another device logs in on the server directly. */
    private void post(String form) throws Exception {
        // Form-encoded POST straight to the server's base URL. It counts only if the reply body
        // contains "status":true.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"status\":true"));
    }

    private static Fragment top(FragmentActivity a) {
        List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
        // The last fragment in the support manager's list is taken as the one on screen; null when
        // the list is empty.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private static View cell(GridView grid, int position) {
        // A fresh cell view comes from the adapter, not from the grid's laid-out children. Its
        // whole-row layout is clicked, so the click listener has to be set inside getView for the
        // click to do anything.
        View v = grid.getAdapter().getView(position, null, grid);
        return v.findViewById(R.id.gm_bind_item_icon_whole_rl);
    }

    /**
     * Looks the id up inside the top fragment's view, so a field id shared by several steps
     * resolves to the step now showing.
     */
    private static void input(FragmentActivity a, int id, String text) {
        ((TextView) top(a).getView().findViewById(id)).setText(text);
    }

    private static void click(FragmentActivity a, int id) {
        top(a).getView().findViewById(id).performClick();
    }

    /**
     * Reads from the activity's own view tree, for labels that sit outside any fragment.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
