/*
 * Checks that a login still completes when real-name checking is on but its service cannot be
 * reached. The test serves a copy of the default settings with enable_realname and a
 * realname_config, and routes https through a closed local port. It then logs in and expects the
 * real-name page to open with Config's real-name URL loaded in its WebView. The system properties
 * and the Config flag it changes are cleared after the test.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.global.sdk.base.Config;
import com.global.sdk.ui.RealNameCheckActivity;
import com.global.sdk.ui.RealNameCheckFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import bridgeClass.GumeProxy;

/** A Vietnamese login with enable_realname asks Appota's check service, which cannot be reached here. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "vi")
public class RealNameTest {

    @After
    public void restore() {
        // System properties outlive the test. Without this, later tests would read the changed
        // settings file and have their https connections refused.
        System.clearProperty("gameserver.settings");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        Config.getInstance().setEnableRealName(false);
    }

    @Test
    public void anUnreachableCheckStillAnswersTheLoginAndOpensTheRealNamePage() throws Exception {
        // Paths.get resolves this relative path against the working directory, so the test must
        // run from the project root.
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/gameserver/settings.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject setting = all.getAsJsonObject("setting");
        setting.addProperty("enable_realname", true);
        setting.add("realname_config", JsonParser.parseString("{\"appota\":{\"game_id\":\"g-7\",\"secret_key\":\"k-7\"}}"));
        // The changed settings go to a temporary file deleted when the JVM exits, so the shared
        // settings file stays untouched.
        File copy = File.createTempFile("settings", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("gameserver.settings", copy.getPath());
        // the check service is outside this machine: send https through a closed local port instead
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        System.setProperty("https.proxyHost", "127.0.0.1");

        Play.startGame();
        // Logging in only starts once the served settings have turned real-name checking on.
        Play.await(() -> Config.getInstance().getEnableRealName());

        GumeProxy.QuickLogin("realname-1", "");
        // The login must still answer with the user's token although the check cannot succeed.
        String token = Play.answer("realname-1");
        assertEquals(Config.getInstance().getmUser().getToken(), token);
        Play.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = Play.nextStarted();
        assertEquals(RealNameCheckActivity.class.getName(), started.getComponent().getClassName());
        String uid = Config.getInstance().getmUser().getUid();
        // Everything after hash= is cut from the actual URL, so only the game id and the uid are
        // compared. For example, user_name=42&hash=ab12 ends as user_name=42&hash=.
        assertEquals("https://id.gamota.com/v1/profile/g-7?user_name=" + uid + "&hash=",
                Config.getInstance().getRealNameUrl().replaceAll("hash=.*", "hash="));

        // The page is built from the started intent. Its first fragment must be the real-name
        // fragment, and its WebView, looked up by resource name, must have loaded Config's URL.
        RealNameCheckActivity page = Robolectric.buildActivity(RealNameCheckActivity.class, started).setup().get();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof RealNameCheckFragment);
        WebView web = page.findViewById(page.getResources().getIdentifier("realName_wv", "id", page.getPackageName()));
        assertEquals(Config.getInstance().getRealNameUrl(), shadowOf(web).getLastLoadedUrl());
    }
}
