/*
 * Parses an event name and an "arg" object from JSON and forwards them to the Umeng analytics
 * agent with Unity's current activity.
 */
package bridgeClass;

import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UMengProxy {
    public static void SendEvent(String data) {
        JSONObject json = JSONObjectUtil.fromString(data);
        String event = JSONObjectUtil.getString(json, "event");
        JSONObject argJson = JSONObjectUtil.getJSONObject(json, "arg");
        Iterator<String> keys = argJson.keys();
        Map<String, Object> arg = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            Object rawValue = JSONObjectUtil.get(argJson, key);
            // Only Integer and String values are copied; any other type, such as 1.5, true, a
            // nested object or JSON null, throws and the event is not sent, so
            // {"level":3,"mode":"pvp"} passes but {"score":1.5} does not.
            if (rawValue instanceof Integer) {
                arg.put(key, rawValue);
            } else if (rawValue instanceof String) {
                arg.put(key, rawValue);
            } else {
                throw new RuntimeException("不支持的参数类型，key: " + key);
            }
        }
        MobclickAgent.onEventObject(UnityPlayer.currentActivity, event, arg);
    }
}
