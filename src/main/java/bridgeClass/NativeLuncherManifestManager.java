/*
 * Looks up one application-level meta-data entry from the manifest of the activity Unity is
 * currently running, and returns it as text or returns the caller's fallback.
 */
package bridgeClass;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Reads a <meta-data> value of the <application> in the manifest of the current Unity activity.
 */
public class NativeLuncherManifestManager {
    public static String Get(String key, String defaultValue) {
        Activity activity = UnityPlayer.currentActivity;
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A manifest with no meta-data at all gives a null Bundle, and that case falls through
            // to defaultValue just as a missing key does. String.valueOf turns non-string values
            // into text, so an integer entry of 3 comes back as "3".
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged, and the caller still receives defaultValue.
            e.printStackTrace();
        }
        return defaultValue;
    }
}
