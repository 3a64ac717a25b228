// Stand-in for the Facebook app-events logger: keeps every event and purchase logged, in order.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** One logged event: name, copy of its parameters, and for a purchase its amount and currency. */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;
        public final BigDecimal amount;
        public final Currency currency;

        LoggedEvent(String name, Bundle params, BigDecimal amount, Currency currency) {
            this.name = name;
            this.params = params;
            this.amount = amount;
            this.currency = currency;
        }

        @Override
        public String toString() {
            return name + (amount == null ? "" : " " + amount + " " + currency) + " " + params;
        }
    }

    /**
     * The Facebook SDK names purchase events "fb_mobile_purchase", not "purchase".
     */
    public static final String PURCHASE_EVENT = "purchase";
    // every logEvent / logPurchase call in order (purchases have name "purchase")
    public static final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    private static Bundle copy(Bundle b) {
        return b == null ? new Bundle() : new Bundle(b);
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Only records the call; nothing is sent, unlike the Facebook SDK.
        events.add(new LoggedEvent(eventName, copy(parameters), null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        events.add(new LoggedEvent(PURCHASE_EVENT, copy(parameters), purchaseAmount, currency));
    }
}
