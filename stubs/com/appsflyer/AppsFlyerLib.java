// Stand-in for the AppsFlyer tracking library: keeps the dev key, events, uninstall token and customer user id.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    /** One tracked event: its name and a copy of its values. */
    public static class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    // every trackEvent call in order; last uninstall token / customer user id / dev key given
    public static final List<TrackedEvent> events = Collections.synchronizedList(new ArrayList<>());
    public static String uninstallToken;
    public static String customerUserId;
    public static String devKey;
    public static AppsFlyerConversionListener conversionListener;

    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private boolean initDone;
    private boolean trackingStarted;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        // The listener is only stored; this stub never calls it, unlike AppsFlyer.
        conversionListener = listener;
        initDone = true;
        makeAdvertiserId();
        return this;
    }

    public void startTracking(Application application) {
        trackingStarted = true;
        makeAdvertiserId();
    }

    // The advertising id exists once both init and startTracking ran; it is made once and kept.
    private void makeAdvertiserId() {
        if (initDone && trackingStarted && AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.ADVERTISER_ID) == null) {
            AppsFlyerProperties.getInstance().set(AppsFlyerProperties.ADVERTISER_ID, UUID.randomUUID().toString());
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        // Only records the event; nothing is sent, unlike AppsFlyer.
        events.add(new TrackedEvent(eventName, values == null ? new HashMap<>() : new HashMap<>(values)));
    }
}
