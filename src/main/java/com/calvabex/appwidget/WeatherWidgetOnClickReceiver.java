package com.calvabex.appwidget;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.calvabex.utils.Weather;

/**
 * Handles the weather widget's click intent (Weather.getIntentOnWidgetClick): "nativeWeather"
 * opens the detail page, a scheme:// URL opens that link.
 */
public class WeatherWidgetOnClickReceiver extends BroadcastReceiver {
    private static final String TAG = "WeatherWidgetOnClick";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!(context.getPackageName() + ".APPWIDGET_ONCLICKED").equals(intent.getAction())) {
            return;
        }
        String url = intent.getStringExtra("url");
        if ("nativeWeather".equals(url)) {
            Weather.showWeatherDetailPage(context, "");
        } else if (url != null && url.startsWith("scheme://")) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A receiver has no task of its own to start the activity in.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No activity for " + url, e);
            }
        }
    }
}
