package main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.edroity.nativebrige.Gate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start command (run.sh): does Unity's part and no more. Starts the server stand-ins and
 * main.GameActivity under Robolectric, then makes the bridge calls of a script file in order, one a
 * line ("Class.method callId data", "-" for none), and prints each answer Gate receives and each
 * screen (activity or dialog) that opens. Not part of the test suite (its name is no test name).
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
    private int gateSeen;
    private final Set<Dialog> dialogsSeen = new HashSet<>();

    @Test
    public void run() throws Exception {
        // The script is set with -Dgame.script and defaults to run/start.txt.
        String script = System.getProperty("game.script", "run/start.txt");
        System.out.println("[start] main.GameActivity");
        Play.startGame();
        // Reporting before the first call shows the init answers and the screens the start opened.
        report();
        List<String> lines = Files.readAllLines(Paths.get(script));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The limit of 3 keeps spaces inside the data, for example in JSON.
            String[] parts = line.split("\\s+", 3);
            // "-" means none: the call id becomes null and the data becomes "".
            String callId = parts.length > 1 && !parts[1].equals("-") ? parts[1] : null;
            String data = parts.length > 2 && !parts[2].equals("-") ? parts[2] : "";
            System.out.println("[call] " + line);
            Object returned = call(parts[0], callId, data);
            if (returned != null) {
                System.out.println("[return] " + returned);
            }
            // With a call id the run waits for its answer and fails after 15 s. Without one it
            // only runs a second of main-looper time.
            if (callId != null) {
                Play.answer(callId);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            report();
        }
    }

    private static Object call(String target, String callId, String data) throws Exception {
        int dot = target.lastIndexOf('.');
        // The target is "Class.method" in package bridgeClass. The methods must be static, since
        // they are invoked on null.
        Class<?> cls = Class.forName("bridgeClass." + target.substring(0, dot));
        // The first method with that name and one or two parameters is used. The order of
        // getMethods decides between overloads.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(target.substring(dot + 1))) {
                continue;
            }
            if (m.getParameterCount() == 2) {
                return m.invoke(null, callId, data);
            }
            if (m.getParameterCount() == 1) {
                return m.invoke(null, data);
            }
        }
        throw new IllegalArgumentException("no bridge method " + target);
    }

    private void report() {
        // gateSeen lets each Gate entry print once across reports.
        while (gateSeen < Gate.log.size()) {
            System.out.println("[gate] " + Gate.log.get(gateSeen++));
        }
        for (Intent intent = Play.nextStarted(); intent != null; intent = Play.nextStarted()) {
            System.out.println("[screen] " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.toString()));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // add returns false for a dialog already printed.
            if (dialogsSeen.add(dialog)) {
                System.out.println("[dialog] " + dialog.getClass().getName());
            }
        }
    }
}
