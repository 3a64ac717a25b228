// Stand-in for UMeng analytics: keeps every event it is given, in order, so a run can read them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    public static final List<Map<String, Object>> events = new ArrayList<>();
    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    /** Each kept event is its args plus the key "event" for its name. */
    public static void onEventObject(Context context, String eventId, Map<String, Object> args) {
        Map<String, Object> event = new HashMap<>(args);
        event.put("event", eventId);
        events.add(event);
    }
}
