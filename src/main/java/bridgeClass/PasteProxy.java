/*
 * Reads plain text from the primary clipboard clip through Unity's current activity; the argument
 * is unused.
 */
package bridgeClass;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

public class PasteProxy {
    public static String Paste(String msg) {
        Activity activity = UnityPlayer.currentActivity;
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
        String result = "";
        // Returns "" when the clipboard has no clip or the clip isn't plain text; otherwise only
        // the first item's text is read.
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType("text/plain")) {
            ClipData clip = clipboard.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);
            result = item.getText().toString();
        }
        return result;
    }
}
