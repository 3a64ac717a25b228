/*
 * Drives the SDK's share screens from start to finish. First, a bridge call (GumeProxy.ShareUrl or
 * SharePic) or a GMSDK.doCPShare* call makes the code start ShareActivity, or LandShareActivity in
 * landscape. Then started() pulls that intent from the recorded starts, Robolectric rebuilds the
 * screen from it and a channel button is clicked. The result fed back to the screen becomes the
 * game's answer (Play.answer) or a GMSDK callback code. Every test calls startGame first, which
 * clears the static rating dialog and the settings so a fresh fetch fills Config. useShareType
 * redirects the served settings through the gameserver.settings property, and restoreSettings
 * undoes that after each test.
 */
package com.global.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.facebook.share.widget.ShareDialog;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.landui.LandShareActivity;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.model.ShareBean;
import com.global.sdk.ui.ShareActivity;
import com.global.sdk.ui.dialog.DialogPresenter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bridgeClass.GumeProxy;
import gameserver.GameServer;
import main.Play;

/** Share through ShareActivity / LandShareActivity and the Facebook, Twitter and LINE stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void restoreSettings() {
        // Only useShareType sets the property. After clearing it, loadSettings fetches again so
        // Config holds the shipped settings instead of the changed copy.
        if (System.getProperty("gameserver.settings") != null) {
            System.clearProperty("gameserver.settings");
            loadSettings();
        }
    }

    @Test
    public void shareUrlOpensTheShareScreenWithTheServersTextAndFacebookAnswersShareSucc() throws Exception {
        startGame();
        // The message is built from uName, server and code: li, s1 and AB12 give "li invites you
        // to server s1. Code: AB12".
        GumeProxy.ShareUrl("share-url", "{\"shareID\":\"7\",\"shareName\":\"Invite\",\"uName\":\"li\",\"server\":\"s1\",\"code\":\"AB12\"}");
        // Robolectric only records the start, so the intent is captured here and the screen is
        // built from it below. The ShareBean sits in the "shareInfo" bundle under "shareBeanInfo".
        Intent screen = started(ShareActivity.class);
        ShareBean bean = (ShareBean) screen.getBundleExtra("shareInfo").getSerializable("shareBeanInfo");
        assertEquals("li invites you to server s1. Code: AB12", bean.getMessage());

        // Facebook must count as installed before the click. Once the package is deleted, the
        // click no longer starts ShareDialog.ACTION_SHARE.
        installFacebook();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, screen).setup().get();
        share.findViewById(R.id.share_facebook).performClick();
        // The Facebook click starts an activity for result whose "url" extra carries the bean's
        // link.
        Intent dialog = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(bean.getLink(), dialog.getStringExtra("url"));
        // RESULT_OK with no data intent is taken as success: the game gets SHARE_SUCC for this
        // call id and the screen finishes.
        shadowOf(share).receiveResult(dialog, Activity.RESULT_OK, null);
        assertEquals("SHARE_SUCC", Play.answer("share-url"));
        assertTrue(share.isFinishing());
    }

    /**
     * The land qualifier makes the code start LandShareActivity instead of ShareActivity.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void sharePicInLandscapeTweetsTheLocalImageAndAnswersShareSucc() throws Exception {
        startGame();
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        // The file is written under the app's files directory so the path given to SharePic names
        // an existing file.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        GumeProxy.SharePic("share-pic", "{\"title\":\"Boss\",\"content\":\"Beat it\",\"url\":\"" + image.getPath() + "\"}");
        Intent screen = started(LandShareActivity.class);
        // SharePic with this local path starts the screen with type "localImage".
        assertEquals("localImage", screen.getStringExtra("type"));

        LandShareActivity share = Robolectric.buildActivity(LandShareActivity.class, screen).setup().get();
        share.findViewById(R.id.share_twitter).performClick();
        Intent composer = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("Beat it", composer.getStringExtra("text"));
        assertTrue(composer.getStringExtra("image").startsWith("content://com.global.sdk.gmFileProvider/"));
        // Unlike the Facebook case, a non-null empty data intent comes back here, and it still
        // answers SHARE_SUCC.
        shadowOf(share).receiveResult(composer, Activity.RESULT_OK, new Intent());
        assertEquals("SHARE_SUCC", Play.answer("share-pic"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void twitterWithoutShareInfoOpensNoComposer() throws Exception {
        startGame();
        // The intent carries only type "link" and no share info, so the Twitter click must not
        // start any composer for result.
        LandShareActivity share = Robolectric.buildActivity(LandShareActivity.class, new Intent().putExtra("type", "link")).setup().get();
        share.findViewById(R.id.share_twitter).performClick();
        assertNull(shadowOf(share).getNextStartedActivityForResult());
    }

    @Test
    public void portraitTwitterWithoutShareInfoOpensNoComposer() throws Exception {
        startGame();
        // Same check on the portrait screen.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("type", "link")).setup().get();
        share.findViewById(R.id.share_twitter).performClick();
        assertNull(shadowOf(share).getNextStartedActivityForResult());
    }

    /** Cancel 503, failure 502 (also a closed tweet composer and no Facebook app), LINE success on return 501. */
    @Test
    public void eachChannelsOutcomeReachesTheGameCallback() throws Exception {
        startGame();
        // Collects every callback code in order of arrival; the final assert checks the whole
        // sequence.
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        GMSDK.setCallBack(m -> codes.add(m.what));
        installFacebook();

        // Link through Facebook, cancelled with no data: this step answers 503.
        ShareActivity share = cpShare(true, R.id.share_facebook);
        Intent dialog = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("https://example.com/gift", dialog.getStringExtra("url"));
        shadowOf(share).receiveResult(dialog, Activity.RESULT_CANCELED, null);

        // Image through Facebook: the dialog's url is the image URL, and a cancel carrying an
        // "error" extra counts as failure, 502.
        share = cpShare(false, R.id.share_facebook);
        dialog = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("https://example.com/pic.png", dialog.getStringExtra("url"));
        shadowOf(share).receiveResult(dialog, Activity.RESULT_CANCELED, new Intent().putExtra("error", "no network"));

        // Closing the tweet composer (cancel, no data) is a failure too, 502, not a cancel.
        share = cpShare(true, R.id.share_twitter);
        Intent composer = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("https://example.com/gift", composer.getStringExtra("url"));
        shadowOf(share).receiveResult(composer, Activity.RESULT_CANCELED, null);

        // LINE is not started for result. The click opens a chooser wrapping a send intent aimed
        // at the LINE package, with content and link joined by a space.
        GMSDK.doCPShareLink("Gift", "Come play", "https://example.com/gift");
        ActivityController<ShareActivity> line = Robolectric.buildActivity(ShareActivity.class, started(ShareActivity.class)).setup();
        line.get().findViewById(R.id.share_line).performClick();
        Intent chooser = shadowOf(line.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jp.naver.line.android", send.getComponent().getPackageName());
        assertEquals("Come play https://example.com/gift", send.getStringExtra(Intent.EXTRA_TEXT));
        // Pausing and resuming the screen plays the user coming back from LINE, and that return is
        // what answers 501.
        line.pause().resume();

        // With the Facebook app removed, the click starts something other than the share dialog
        // action, and the game gets 502.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.facebook.katana");
        share = cpShare(true, R.id.share_facebook);
        assertNotEquals(ShareDialog.ACTION_SHARE, shadowOf(share).getNextStartedActivityForResult().intent.getAction());
        // Waits until all five steps above have answered before comparing the order.
        Play.await(() -> codes.size() >= 5);
        assertEquals(Arrays.asList(503, 502, 502, 501, 502), codes);
    }

    /** share_type: both channels, "twitter" hides Facebook, "facebook" hides Twitter, none ("0") shares nothing. */
    @Test
    public void theSettingsShareTypeChoosesTheChannels() throws Exception {
        startGame();
        // Each useShareType reloads settings into Config, so the screen built next reads the new
        // share_type. Passing clickId 0 builds the screen without clicking.
        useShareType("twitter");
        ShareActivity share = cpShare(true, 0);
        assertEquals(View.GONE, share.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_twitter).getVisibility());
        // LINE stays visible under both share_type values tested here.
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_line).getVisibility());

        useShareType("facebook");
        share = cpShare(true, 0);
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_twitter).getVisibility());

        // The server's request count is taken first so the check below shows that none of the
        // three calls reached the server under an empty share_type.
        useShareType("");
        int requests = GameServer.current().getMethods().size();
        GumeProxy.ShareUrl("share-none", "{\"shareID\":\"7\",\"shareName\":\"n\",\"uName\":\"u\",\"server\":\"s\",\"code\":\"c\"}");
        GMSDK.doCPShareLink("Gift", "Come play", "https://example.com/gift");
        GMSDK.doCPShareLocalImage("Gift", "Come play", "/no/such.png");
        // A second of main-looper time lets anything the calls posted run before checking that no
        // activity started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Play.nextStarted());
        assertEquals(requests, GameServer.current().getMethods().size());
    }

    /**
     * Play.startGame as in a fresh process (no rating dialog yet, which the play-time timers may open), then
     * the settings.
     */
    private static void startGame() throws Exception {
        // Clearing the settings makes the await below wait for this start's own fetch instead of
        // returning on settings left by an earlier test.
        Config.getInstance().setSetting(null);
        // mAccessDialog is static, so a dialog from an earlier test would otherwise survive into
        // this one.
        Field dialog = DialogPresenter.class.getDeclaredField("mAccessDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        Play.startGame();
        Play.await(() -> Config.getInstance().getSetting() != null);
    }

    /** doCPShareLink (link) or doCPShareImage (image), then its ShareActivity with the view clicked (0: none). */
    private static ShareActivity cpShare(boolean link, int clickId) {
        if (link) {
            GMSDK.doCPShareLink("Gift", "Come play", "https://example.com/gift");
        } else {
            GMSDK.doCPShareImage("Pic", "Look", "https://example.com/pic.png");
        }
        // started consumes the intent, so later calls to started or Play.nextStarted do not see it
        // again.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started(ShareActivity.class)).setup().get();
        if (clickId != 0) {
            share.findViewById(clickId).performClick();
        }
        return share;
    }

    /** Serves a copy of the shipped settings with that share_type and loads it. */
    private static void useShareType(String shareType) throws Exception {
        // The path is relative to the working directory. Only setting.share_type changes; every
        // other value is the shipped one.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/gameserver/settings.json")), "UTF-8")).getAsJsonObject();
        data.getAsJsonObject("setting").addProperty("share_type", shareType);
        File file = File.createTempFile("settings", ".json");
        // The copy is removed only when the JVM exits, because the property keeps pointing at it
        // until restoreSettings clears it.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // Setting the property alone changes nothing the SDK already holds; loadSettings makes it
        // fetch the copy into Config.
        System.setProperty("gameserver.settings", file.getPath());
        loadSettings();
    }

    private static void loadSettings() {
        // A one-element array is used because the anonymous callback can only write through an
        // effectively final variable.
        boolean[] done = new boolean[1];
        // Only success sets the flag, so a fetch that never succeeds makes Play.await fail after
        // its 15 s limit.
        GameHttpManager.doGetSysSetting(new com.global.sdk.listenner.HttpRequestCallback() {
            @Override
            public void onSuccess(String msg) {
                done[0] = true;
            }
        });
        Play.await(() -> done[0]);
    }

    /** The next started activity of that class (others started meanwhile are skipped). */
    private static Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        Play.await(() -> {
            // Drains the recorded starts. Intents of other classes are dropped for good, and if
            // none matches, await runs the looper and the loop tries again.
            for (Intent i = Play.nextStarted(); i != null; i = Play.nextStarted()) {
                // Intents without a component, such as a chooser, are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void installFacebook() {
        // A PackageInfo holding only the package name is enough for Robolectric's package manager
        // to list the Facebook app as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
