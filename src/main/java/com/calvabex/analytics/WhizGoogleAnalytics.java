package com.calvabex.analytics;

import android.util.Log;

/**
 * Stand-in for the Google Analytics service: each event is written to the log.
 */
public class WhizGoogleAnalytics {

    public static void logEvent(String category, String action, String label) {
        Log.d("WhizGoogleAnalytics", "logEvent() " + category + " / " + action + " / " + label);
    }
}
