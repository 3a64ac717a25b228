// Stand-in for the game engine's native bridge gate: keeps every answer the project hands back to the game.
package com.edroity.nativebrige;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Gate {
    // last result per call id
    public static final Map<String, String> results = Collections.synchronizedMap(new LinkedHashMap<>());
    // last exception per call id, as "type: message"
    public static final Map<String, String> exceptions = Collections.synchronizedMap(new LinkedHashMap<>());
    // every answer in arrival order: "callId result=..." or "callId exception=type: message"
    public static final List<String> log = Collections.synchronizedList(new ArrayList<>());

    public static void setResult(String callId, String result) {
        results.put(callId, result);
        log.add(callId + " result=" + result);
    }

    public static void setException(String callId, String type, String message) {
        String text = type + ": " + message;
        exceptions.put(callId, text);
        log.add(callId + " exception=" + text);
    }
}
