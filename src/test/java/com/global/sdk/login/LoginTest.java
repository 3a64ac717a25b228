/*
 * Covers the SDK's login flows end to end under Robolectric against GameServer. The flows are the
 * login screen started by GumeProxy.Login, quick login without a screen, email registration and
 * password reset, third-party sign-ins fed back as activity results, and logout. A login counts as
 * reaching the game when Play.answer yields a token and the server later records a game/url
 * request carrying that token, with the expected account's uid. Screens are driven through the top
 * visible fragment, and view lookups wait because fragments and views appear asynchronously.
 * Config is a singleton that outlives a test, so start() clears its settings, and tearDown resets
 * the settings property and the qoo flag.
 */
package com.global.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.edroity.nativebrige.Gate;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.landui.LandLoginPasswordFragment;
import com.global.sdk.landui.LandRegisterCaptchaFragment;
import com.global.sdk.landui.LandRegisterPasswordFragment;
import com.global.sdk.landui.LandResetPasswordFinal;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.model.LoginItemInfo;
import com.global.sdk.ui.LoginActivity;
import com.global.sdk.ui.LoginTipsFragment;
import com.global.sdk.ui.SpecialLoginFragment;
import com.global.sdk.ui.TwitterLoginActivity;
import com.global.sdk.ui.dialog.CloseDownNoticeDialog;
import com.global.sdk.ui.kf.CustomerServerFragment;
import com.gm.wzsgdcz.sdk.model.User;
import com.qooapp.opensdk.QooAppOpenSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import bridgeClass.GumeProxy;
import gameserver.GameServer;
import main.Play;

/** The login screen (GumeProxy.Login), quick login (QuickLogin) and logout (Logout). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The answer a failed login call is expected to report.
     */
    private static final String FAIL = "exception=Login fail: Gume sdk login fail";

    @After
    public void tearDown() {
        // A settings property left set by one test would point every later test at modified
        // settings.
        System.clearProperty("gameserver.settings");
        Config.getInstance().setQoo(false);
    }

    @Test
    public void loginScreenGuestThenLastAccount() {
        GameServer server = start();
        LoginActivity screen = open("login-guest");
        // The email entry opens the customer-service fragment, and back returns to the login main
        // screen.
        click(screen, R.id.gm_show_email);
        assertTrue(top(screen) instanceof CustomerServerFragment);
        screen.onBackPressed();
        click(screen, R.id.tv_login_by_fast);
        // The guest button shows a confirmation that must be accepted before the login proceeds.
        click(screen, R.id.tv_id_card_info_tips_confirm_gm);
        String token = Play.answer("login-guest");
        // A guest account is looked up by the device value Config.getAd returns.
        String uid = server.accountByDevice(Config.getInstance().getAd()).uid;
        assertEquals(uid, gameUrlUid(server, token));
        Play.await(screen::isFinishing);

        LoginActivity again = open("login-last");
        // Logging in with the last account must reuse the guest's token as login_token in the
        // login/token request.
        click(again, R.id.tv_login_by_last);
        String next = Play.answer("login-last");
        assertEquals(token, last(server, "login/token").get("login_token"));
        assertEquals(uid, gameUrlUid(server, next));
    }

    @Test
    public void registerWithEmailCodeResetPasswordAndLogIn() {
        GameServer server = start();
        String mail = "reg@example.com";
        LoginActivity screen = open("login-reg");
        click(screen, R.id.tv_accout_regbind);
        click(screen, R.id.gm_login_main_protocol);
        assertTrue(top(screen) instanceof LoginTipsFragment);
        // The protocol link shows a web page whose loaded URL contains "privacy".
        assertTrue(shadowOf((WebView) view(screen, R.id.yonghu)).getLastLoadedUrl().contains("privacy"));
        screen.onBackPressed();
        click(screen, R.id.gm_login_main_reg);
        type(screen, R.id.gm_email_form_email_et, mail);
        // The code is read back from the server by code(mail), which waits until one was issued
        // for this address.
        click(screen, R.id.gm_email_form_send);
        type(screen, R.id.gm_email_form_code_et, code(mail));
        type(screen, R.id.gm_email_form_pwd_et, "first1");
        type(screen, R.id.gm_email_form_pwdag_et, "first1");
        click(screen, R.id.gm_email_form_submit);
        String token = Play.answer("login-reg");
        assertEquals(server.accountByEmail(mail).uid, gameUrlUid(server, token));

        LoginActivity reset = open("login-mail");
        click(reset, R.id.tv_accout_regbind);
        click(reset, R.id.gm_login_main_forget);
        type(reset, R.id.gm_useremail_et, mail);
        click(reset, R.id.gm_usercode);
        type(reset, R.id.gm_usercode_et, code(mail));
        type(reset, R.id.gm_userpwd_et, "second2");
        type(reset, R.id.gm_userpwdag_et, "second2");
        click(reset, R.id.gm_login_et);
        // Submitting the reset shows a dialog whose button must be tapped before the login form is
        // used.
        tapDialogButton();
        type(reset, R.id.gm_account_login_email_et, mail);
        type(reset, R.id.gm_account_login_pwd_et, "first1");
        click(reset, R.id.gm_account_login_submit);
        // The old password no longer works after the reset.
        assertEquals(FAIL, Play.answer("login-mail"));
        // The failure is removed so that the next answer for the same call id reflects the retry,
        // not the earlier failure.
        Gate.exceptions.remove("login-mail");
        type(reset, R.id.gm_account_login_pwd_et, "second2");
        click(reset, R.id.gm_account_login_submit);
        assertReached(server, "login-mail", () -> server.accountByEmail(mail));

        // the next start logs in with the saved account's token and login type
        start();
        // No screen is shown; the saved email account logs in directly.
        GumeProxy.QuickLogin("quick-mail", "");
        String quick = Play.answer("quick-mail");
        assertEquals("account", last(server, "login/token").get("login_type"));
        assertEquals(server.accountByEmail(mail).uid, gameUrlUid(server, quick));
    }

    @Test
    public void thirdPartySignInsReachTheGame() {
        GameServer server = start();
        // Each sign-in feeds back the result intent the provider's activity would return; the
        // extra keys differ per provider.
        signIn(server, "google", "google-1", R.id.tv_login_by_google, new Intent().putExtra("id", "google-1").putExtra("id_token", "idt"));
        signIn(server, "facebook", "facebook-1", R.id.tv_login_by_facebook, new Intent().putExtra("user_id", "facebook-1").putExtra("token", "fbt"));
        signIn(server, "line", "line-1", R.id.tv_login_by_line,
                new Intent().putExtra("user_id", "line-1").putExtra("access_token", "lt").putExtra("display_name", "Lin"));

        LoginActivity screen = open("login-twitter");
        click(screen, R.id.tv_login_by_twitter);
        // The outer screen starts a sign-in activity for result, and that activity starts its own.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        TwitterLoginActivity twitter = Robolectric.buildActivity(TwitterLoginActivity.class, started.intent).setup().get();
        // The inner result is fed to the sign-in activity, then its result code and intent are
        // forwarded to the login screen.
        shadowOf(twitter).receiveResult(shadowOf(twitter).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("user_name", "tw").putExtra("user_id", "9107").putExtra("token", "t").putExtra("secret", "s"));
        shadowOf(screen).receiveResult(started.intent, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
        assertReached(server, "login-twitter", () -> server.accountByOpenId("twitter", "9107"));
    }

    @Test
    public void quickLoginAsGuestThenWithTheSavedTokenAndAClosedAccountFails() {
        GameServer server = start();
        GumeProxy.QuickLogin("quick-guest", "");
        String token = Play.answer("quick-guest");
        String uid = server.accountByDevice(Config.getInstance().getAd()).uid;
        assertEquals(uid, gameUrlUid(server, token));

        GumeProxy.QuickLogin("quick-token", "");
        // The second quick login sends the saved token, gets a new token back, and stays on the
        // same uid.
        String next = Play.answer("quick-token");
        assertEquals(token, last(server, "login/token").get("login_token"));
        assertNotEquals(token, next);
        assertEquals(uid, gameUrlUid(server, next));

        // Once the account is closed, quick login fails and shows the close-down notice dialog.
        server.closeAccount(uid, "closed by support");
        GumeProxy.QuickLogin("quick-closed", "");
        assertEquals(FAIL, Play.answer("quick-closed"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CloseDownNoticeDialog);
    }

    /** A guest login reply without "days" or without "token" ends the login as failed instead of never answering. */
    @Test
    public void aLoginReplyWithoutDaysOrTokenFails() throws Exception {
        start();
        // fastlogin is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method fastlogin = Class.forName("com.global.sdk.manager.GmHttpPresenter").getDeclaredMethod("fastlogin", String.class, HttpRequestCallback.class);
        fastlogin.setAccessible(true);
        List<String> got = new ArrayList<>();
        HttpRequestCallback callback = new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                got.add("success");
            }

            @Override
            public void onFail(String error) {
                got.add("fail");
            }
        };
        // The first reply lacks "days" and the second lacks "token"; each must call onFail once,
        // giving exactly two "fail" entries.
        fastlogin.invoke(null, "{\"status\":true,\"uid\":\"7\",\"token\":\"t7\",\"nickname\":\"G7\",\"face\":\"\",\"new_user\":false}", callback);
        fastlogin.invoke(null, "{\"status\":true,\"uid\":\"7\",\"nickname\":\"G7\",\"face\":\"\",\"days\":1,\"new_user\":false}", callback);
        assertEquals(Arrays.asList("fail", "fail"), got);
    }

    @Test
    public void quickLoginWithoutTryOrWithARejectedTokenOpensTheLoginScreen() throws Exception {
        GameServer server = Play.servers();
        Path copy = Files.createTempFile("settings", ".json");
        String json = new String(Files.readAllBytes(Paths.get(GameServer.settingsPath())), StandardCharsets.UTF_8);
        // The copy turns enable_try off, and the property points the server's settings at it for
        // the next start.
        Files.write(copy, json.replace("\"enable_try\": true", "\"enable_try\": false").getBytes(StandardCharsets.UTF_8));
        System.setProperty("gameserver.settings", copy.toString());
        start();
        GumeProxy.QuickLogin("quick-screen", "");
        // With the try option off, quick login opens the login screen instead of logging in.
        assertEquals(LoginActivity.class.getName(), startedScreen().getComponent().getClassName());

        // The second start uses the normal settings again.
        System.clearProperty("gameserver.settings");
        start();
        User user = new User();
        user.setUid("0");
        user.setToken("rejected");
        // A saved user with a current last time and a token the server rejects.
        user.setLastTime(String.valueOf(System.currentTimeMillis()));
        FileUserInfoManager.getInstance().saveUser(user);
        GumeProxy.QuickLogin("quick-rejected", "");
        Intent intent = startedScreen();
        assertEquals("rejected", last(server, "login/token").get("login_token"));
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The rejected token was sent, the login screen opened, and the call itself got no result.
        assertTrue(!Gate.results.containsKey("quick-rejected"));
    }

    @Test
    public void savedAccountScreenClosedBeforeItsCountdownEndsLogsNothingIn() {
        GameServer server = start();
        GumeProxy.QuickLogin("quick-auto", "");
        Play.answer("quick-auto");
        // Logins so far, so any extra login/token request after the screen closes would show up in
        // the count.
        int logins = Collections.frequency(server.getMethods(), "login/token");
        // Built without an intent after a saved login, the screen shows the saved-account fragment
        // with its countdown.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        Play.await(() -> top(screen.get()) instanceof SpecialLoginFragment);
        screen.pause().stop().destroy();
        // Runs the main looper four seconds ahead so any countdown callback posted before
        // destruction fires now, then waits one more real second for background work.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 1000;
        Play.await(() -> System.currentTimeMillis() > end);
        assertEquals(logins, Collections.frequency(server.getMethods(), "login/token"));
    }

    @Test
    public void logoutLogsInAgainAndOnQooLogsOutFirst() {
        GameServer server = start();
        GumeProxy.QuickLogin("quick-first", "");
        String uid = gameUrlUid(server, Play.answer("quick-first"));
        GumeProxy.Logout("logout-1", "");
        // Logout logs in again and ends on the same uid.
        assertEquals(uid, gameUrlUid(server, Play.answer("logout-1")));

        Config.getInstance().setQoo(true);
        GumeProxy.Login("qoo-login", "");
        // With the qoo flag on, Login first reports LOGOUT_SUCCESS, and the wait lasts until that
        // result is replaced by the new token.
        Play.await(() -> Gate.log.indexOf("qoo-login result=LOGOUT_SUCCESS") >= 0
                && !"LOGOUT_SUCCESS".equals(Gate.results.get("qoo-login")));
        String anonymous = server.accountByOpenId("qooapp", QooAppOpenSDK.anonymousId).uid;
        assertEquals(anonymous, gameUrlUid(server, Gate.results.get("qoo-login")));
        // After a player signs in, logout logs in again as that player instead of the anonymous
        // account.
        QooAppOpenSDK.signIn("qoo-player", "Qoo Player", "");
        GumeProxy.Logout("qoo-logout", "");
        assertReached(server, "qoo-logout", () -> server.accountByOpenId("qooapp", "qoo-player"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void landscapeRegisterResetAndLastAccount() {
        GameServer server = start();
        String mail = "land@example.com";
        LoginActivity screen = open("land-reg");
        GridView grid = (GridView) view(screen, R.id.gm_login_gv);
        // Rows 0 and 1 are built directly from the grid's adapter to compare their icon
        // backgrounds.
        View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
        assertNotEquals(colour(first), colour(second)); // each row keeps its own colour
        pickEmail(screen);
        type(screen, R.id.gm_input_email_et, mail);
        // The same input field id is reused across three fragments: email, then code, then
        // password.
        click(screen, R.id.rl_continue_gm_email_login);
        Play.await(() -> top(screen) instanceof LandRegisterCaptchaFragment);
        type(screen, R.id.gm_input_email_et, code(mail));
        click(screen, R.id.rl_continue_gm_email_login);
        Play.await(() -> top(screen) instanceof LandRegisterPasswordFragment);
        type(screen, R.id.gm_input_email_et, "land1");
        click(screen, R.id.rl_continue_gm_email_login);
        assertReached(server, "land-reg", () -> server.accountByEmail(mail));

        LoginActivity reset = open("land-reset");
        // This button leads to the other login options, where email is picked again.
        click(reset, R.id.gm_land_login_main_other);
        pickEmail(reset);
        type(reset, R.id.gm_input_email_et, mail);
        click(reset, R.id.rl_continue_gm_email_login);
        Play.await(() -> top(reset) instanceof LandLoginPasswordFragment);
        click(reset, R.id.gm_land_login_forget);
        type(reset, R.id.gm_useremail_et, mail);
        click(reset, R.id.gm_usercode);
        type(reset, R.id.gm_usercode_et, code(mail));
        type(reset, R.id.gm_userpwd_et, "land2");
        type(reset, R.id.gm_userpwdag_et, "land2");
        click(reset, R.id.gm_login_et);
        tapDialogButton();
        Play.await(() -> top(reset) instanceof LandResetPasswordFinal);
        click(reset, R.id.gm_back_to_game_bt);
        assertReached(server, "land-reset", () -> server.accountByEmail(mail));
        // The reset must have changed the stored password on the server.
        assertEquals("land2", server.accountByEmail(mail).password);

        LoginActivity last = open("land-last");
        // The main login button logs in with the last saved account, here the email account.
        click(last, R.id.gm_land_login_main_login);
        assertReached(server, "land-last", () -> server.accountByEmail(mail));
    }

    /** Starts the game and waits for its settings (Config outlives a test; quick login reads them). */
    private static GameServer start() {
        GameServer server = Play.servers();
        // Clearing the settings makes the wait below see the settings fetched by this start, not
        // those left by an earlier test.
        Config.getInstance().setSetting(null);
        Play.startGame();
        Play.await(() -> Config.getInstance().getSetting() != null);
        return server;
    }

    /** GumeProxy.Login, then the login screen the SDK started. */
    private static LoginActivity open(String callId) {
        GumeProxy.Login(callId, "");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, Play.nextStarted()).setup().get();
        // The screen's first fragment is added asynchronously after setup.
        Play.await(() -> top(screen) != null);
        return screen;
    }

    private static void signIn(GameServer server, String type, String openId, int button, Intent answer) {
        LoginActivity screen = open("login-" + type);
        click(screen, button);
        // The login button started the provider's activity for result, and that intent is answered
        // with the given extras.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        assertReached(server, "login-" + type, () -> server.accountByOpenId(type, openId));
        // The screen finishes once the login has gone through.
        Play.await(screen::isFinishing);
    }

    private static void pickEmail(LoginActivity screen) {
        GridView grid = (GridView) view(screen, R.id.gm_login_gv);
        // There is no break, so every grid item whose login code is "login" gets clicked.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("login".equals(((LoginItemInfo) grid.getItemAtPosition(i)).getLoginCode())) {
                grid.performItemClick(null, i, 0);
            }
        }
    }

    private static int colour(View row) {
        // The icon background is a GradientDrawable whose default colour identifies the row.
        return ((GradientDrawable) row.findViewById(R.id.gm_login_item_icon_rl).getBackground()).getColor().getDefaultColor();
    }

    /** The game got a token from this call, and the game URL request (113 follows) made with it is the account's. */
    private static void assertReached(GameServer server, String callId, Supplier<GameServer.Account> account) {
        // Play.answer yields the token, whose game/url request must carry the account's uid.
        String uid = gameUrlUid(server, Play.answer(callId));
        assertEquals(account.get().uid, uid);
    }

    /** The uid of the game URL request made with this token (113 follows the login). */
    private static String gameUrlUid(GameServer server, String token) {
        // The game/url request follows the login asynchronously, so it is waited for before being
        // read.
        Play.await(() -> find(server, "game/url", token) != null);
        return find(server, "game/url", token).get("uid");
    }

    private static Map<String, String> find(GameServer server, String method, String token) {
        for (Map<String, String> params : server.getRequests()) {
            // The first request matching both the method and the token is returned, or null if
            // there is none.
            if (method.equals(params.get("method")) && token.equals(params.get("token"))) {
                return params;
            }
        }
        return null;
    }

    private static Map<String, String> last(GameServer server, String method) {
        List<Map<String, String>> requests = server.getRequests();
        // The scan runs backwards so the most recent request with this method is returned; null if
        // there is none.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (method.equals(requests.get(i).get("method"))) {
                return requests.get(i);
            }
        }
        return null;
    }

    private static String code(String mail) {
        Play.await(() -> GameServer.lastCode(mail) != null);
        return GameServer.lastCode(mail);
    }

    private static Intent startedScreen() {
        // The intent is peeked without being consumed until one exists, then nextStarted takes it.
        Play.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Play.nextStarted();
    }

    private static void tapDialogButton() {
        // The dialog must exist and be showing before its button is looked up.
        Play.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_gm_toast_button).performClick();
        Play.await(() -> true);
    }

    /** The fragment on top: the last one shown. */
    private static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The scan starts at the end and skips hidden fragments and those without a view: for [A
        // shown, B hidden], it returns A.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!fragments.get(i).isHidden() && fragments.get(i).getView() != null) {
                return fragments.get(i);
            }
        }
        return null;
    }

    private static View view(FragmentActivity activity, int id) {
        // The top fragment can change between steps, so the wait holds until the current top has
        // this view.
        Play.await(() -> top(activity) != null && top(activity).getView().findViewById(id) != null);
        return top(activity).getView().findViewById(id);
    }

    private static void click(FragmentActivity activity, int id) {
        view(activity, id).performClick();
        // One pass of Play.await with a condition that already holds, run after the click before
        // the caller continues.
        Play.await(() -> true);
    }

    private static void type(FragmentActivity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }
}
