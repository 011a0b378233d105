package com.calvabex.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics services' user properties: each change is written to the log.
 */
public class AnalyticsManager {

    public static void setUserSubscriberStatus(int status) {
        Log.d("AnalyticsManager", "setUserSubscriberStatus() " + status);
    }
}
