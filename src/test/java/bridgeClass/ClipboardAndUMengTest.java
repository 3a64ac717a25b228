/*
 * Robolectric tests for the bridge classes CopyProxy, PasteProxy and UMengProxy. Copy then Paste
 * hands plain text back unchanged, and Paste gives an empty string when the clip holds an intent
 * instead of text. SendEvent takes a JSON string with an "event" name and an "arg" object. Int and
 * string args reach MobclickAgent as one recorded event, while a double arg throws, names the key
 * in the message and records nothing.
 */
package bridgeClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClipboardAndUMengTest {
    @Before
    public void setUp() {
        // A created, started and resumed activity goes into the static UnityPlayer.currentActivity
        // before each test; the clipboard test below reads the clipboard service through it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The recorded event list is static and outlives a test, so it is emptied first; otherwise
        // the size and isEmpty checks would count earlier events.
        MobclickAgent.events.clear();
    }

    @Test
    public void copyThenPasteGivesTheTextBack() {
        CopyProxy.Copy("gift-code 42");
        assertEquals("gift-code 42", PasteProxy.Paste(""));
    }

    @Test
    public void pasteGivesEmptyWhenTheClipIsNotPlainText() {
        ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newIntent("intent", new Intent("x")));
        assertEquals("", PasteProxy.Paste(""));
    }

    @Test
    public void sendEventHandsIntAndStringArgsToMobclickAgent() {
        UMengProxy.SendEvent("{\"event\":\"level_up\",\"arg\":{\"level\":7,\"hero\":\"li\"}}");
        assertEquals(1, MobclickAgent.events.size());
        Map<String, Object> event = MobclickAgent.events.get(0);
        assertEquals("level_up", event.get("event"));
        assertEquals(7, event.get("level"));
        assertEquals("li", event.get("hero"));
    }

    @Test
    public void sendEventThrowsOnOtherArgTypesAndSendsNothing() {
        try {
            UMengProxy.SendEvent("{\"event\":\"buy\",\"arg\":{\"price\":1.5}}");
            fail("a double arg must throw");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("price"));
        }
        assertTrue(MobclickAgent.events.isEmpty());
    }
}
