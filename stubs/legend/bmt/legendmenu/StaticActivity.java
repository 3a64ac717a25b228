// Stand-in for the engine-side menu bridge: records the activity it was started with.
package legend.bmt.legendmenu;

import android.app.Activity;

public class StaticActivity {
    // the activity given to Start, and how many times Start ran
    public static Activity startedWith;
    public static int startCount;

    public static void Start(Activity activity) {
        startedWith = activity;
        startCount++;
    }
}
