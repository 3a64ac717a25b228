// Stand-in for AppsFlyer's property store: holds the advertising id once AppsFlyerLib has started tracking.
package com.appsflyer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppsFlyerProperties {
    static final String ADVERTISER_ID = "advertiserId";

    private static final AppsFlyerProperties instance = new AppsFlyerProperties();
    // property values by key ("advertiserId" is set by AppsFlyerLib after init + startTracking)
    public static final Map<String, String> values = new ConcurrentHashMap<>();

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public String getString(String key) {
        return values.get(key);
    }

    void set(String key, String value) {
        values.put(key, value);
    }
}
