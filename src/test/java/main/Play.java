package main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.edroity.nativebrige.Gate;
import com.global.sdk.base.Config;
import com.global.sdk.util.ConfigManager;

import org.robolectric.Robolectric;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bridgeClass.GumeProxy;
import gameserver.ChatServer;
import gameserver.GameServer;

/** Plays the game's side under Robolectric: the servers, the game activity, and waiting for answers. */
public final class Play {
    private Play() {
    }

    /** Starts the game server and the chat server stand-ins once per JVM, on the config's ports. */
    public static GameServer servers() {
        // Each server starts once per JVM, on the port of its URL in the config.
        if (ChatServer.current() == null) {
            ChatServer.start(URI.create(ConfigManager.getInstance().getValue("server", "chat_url")).getPort());
        }
        return GameServer.current() != null ? GameServer.current()
                : GameServer.start(URI.create(ConfigManager.getInstance().getValue("server", "url")).getPort());
    }

    /** Starts main.GameActivity as Android would and waits until the SDK reports init (code 100). */
    public static GameActivity startGame() {
        servers();
        // Resetting init to "False" keeps the wait below from passing on an earlier test's "True".
        GumeProxy.SetSDKInitComplete("False");
        // a new process starts without an advertising id (Config outlives a test in the JVM)
        Config.getInstance().setAd("");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> "True".equals(GumeProxy.IsSDKInitSuccess("")));
        return activity;
    }

    /** Runs the main looper (and the clock) until the condition holds; fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        // The 15 s is wall-clock time. Each turn also moves Robolectric's clock on by 50 ms, so
        // timers in the code under test run far ahead.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The sleep lets the server and HTTP threads make progress between looper turns.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the step that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the game's answer to a call id: the result, or "exception=type: message". */
    public static String answer(String callId) {
        // Waits for either map, so a thrown call ends the wait too instead of timing out.
        await(() -> Gate.results.containsKey(callId) || Gate.exceptions.containsKey(callId));
        return Gate.results.containsKey(callId) ? Gate.results.get(callId) : "exception=" + Gate.exceptions.get(callId);
    }

    /** The next activity the code started, or null. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is taken off the queue, so a second call returns the next one or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** What the page's client answers to a certificate error: "proceed" and/or "cancel", in order. */
    public static List<String> sslErrorAnswer(WebView view) {
        List<String> answers = new ArrayList<>();
        // The error argument is null, so this only suits clients that do not read it.
        shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, null);
        return answers;
    }
}
