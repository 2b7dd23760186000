/*
 * Stand-in for Facebook's app-event logger, not the real SDK: keeps each event as its name and
 * parameters (a purchase as "fb_mobile_purchase" with _valueToSum and fb_currency added); sends nothing.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Each logged event as its name and parameters. */
    public static final List<Object[]> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name, Bundle parameters) {
        events.add(new Object[]{name, new Bundle(parameters)});
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Bundle purchase = new Bundle(parameters);
        purchase.putDouble("_valueToSum", amount.doubleValue());
        purchase.putString("fb_currency", currency.getCurrencyCode());
        events.add(new Object[]{"fb_mobile_purchase", purchase});
    }
}
