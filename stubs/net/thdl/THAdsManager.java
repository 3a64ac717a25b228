// Stand-in for the engine-side ads bridge: records what a(Activity) and b(String) were given.
package net.thdl;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class THAdsManager {
    // activity given to a(); every string given to b(), in order
    public static Activity initActivity;
    public static final List<String> bCalls = Collections.synchronizedList(new ArrayList<>());

    public static void a(Activity activity) {
        initActivity = activity;
    }

    public static void b(String name) {
        bCalls.add(name);
    }
}
