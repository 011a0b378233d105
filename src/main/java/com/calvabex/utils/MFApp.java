/*
 * Application subclass that stores itself in a static field when the process starts, so static
 * helpers can reach the app context. It also initializes Firebase once and opens the weather SDK's
 * forecast, alerts and map screens.
 */
package com.calvabex.utils;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import baron.BaronWeatherActivity;

public class MFApp extends Application {
    private static MFApp sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since getContext and isPhone read it; getContext returns null
        // until this has run.
        sInstance = this;
        // The Firebase settings come from the string resources (google_app_id and the rest).
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
    }

    public static Context getContext() {
        return sInstance;
    }

    /**
     * Phones are devices whose smallest width is under 600dp.
     */
    public static boolean isPhone() {
        // For example, a smallestScreenWidthDp of 599 gives true and 600 gives false.
        return sInstance.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public void baronSdkLaunchForecastActivity(Context context, String adCode) {
        BaronWeatherActivity.launch(context, "forecast", adCode);
    }

    public void baronSdkLaunchAlertsActivity(Context context) {
        BaronWeatherActivity.launch(context, "alerts", null);
    }

    public void baronSdkLaunchMapActivity(Context context, String adCode) {
        BaronWeatherActivity.launch(context, "map", adCode);
    }
}
