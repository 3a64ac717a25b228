/*
 * Puts a string on the system clipboard as plain text labelled "data", using Unity's current
 * activity to reach the clipboard service.
 */
package bridgeClass;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

public class CopyProxy {
    public static void Copy(String content) {
        Activity activity = UnityPlayer.currentActivity;
        // Gives the calling thread a Looper first if it has none.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
        clipboard.setPrimaryClip(ClipData.newPlainText("data", content));
    }
}
