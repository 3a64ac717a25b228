package bridgeClass;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

/**
 * Returns the first clipboard item as text, or "" when there is no clip or its MIME type is not
 * text/plain.
 */
public class PasteProxy {
    public static String Paste(String msg) {
        Activity mActivity = UnityPlayer.currentActivity;
        // Prepares a Looper if the calling thread lacks one, as in CopyProxy.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService("clipboard");
        String result = "";
        if (cmb.hasPrimaryClip() && cmb.getPrimaryClipDescription().hasMimeType("text/plain")) {
            ClipData clip = cmb.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);
            result = item.getText().toString();
        }
        return result;
    }
}
