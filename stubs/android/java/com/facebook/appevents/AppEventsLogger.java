// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents), not the real SDK: each
// event is written to android.util.Log (tag "AppEventsLogger") instead of being sent to Facebook.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(null);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "app " + applicationId + " event " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "app " + applicationId + " event " + eventName + " value " + valueToSum);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "app " + applicationId + " purchase " + purchaseAmount + " " + currency);
    }
}
