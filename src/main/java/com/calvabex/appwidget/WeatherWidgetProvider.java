package com.calvabex.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Weather;
import com.calvabex.utils.Weather.WeatherInfo;

/**
 * Home-screen weather widget. It shows the last loaded weather (Weather.weatherInfo); with none
 * loaded it fetches the default location's weather itself, and keeps the layout's loading spinner
 * until that arrives. A tap goes to WeatherWidgetOnClickReceiver.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (Weather.weatherInfo != null) {
            showWeather(context, appWidgetManager, appWidgetIds, Weather.weatherInfo);
            return;
        }
        // Weather.setWeather needs an Activity, so the receiver fetches on its own thread.
        PendingResult pendingResult = goAsync();
        new Thread("WidgetWeather") {
            @Override
            public void run() {
                WeatherInfo weatherInfo = NetworkHelper.getWeather(context, false, "", "");
                new Handler(Looper.getMainLooper()).post(() -> {
                    showWeather(context, appWidgetManager, appWidgetIds, weatherInfo);
                    // None when onUpdate was called directly rather than from onReceive.
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                });
            }
        }.start();
    }

    /**
     * The widget's tap: a broadcast to WeatherWidgetOnClickReceiver for the given weather.
     */
    public static PendingIntent getOnClickPendingIntent(Context context, WeatherInfo weatherInfo) {
        return PendingIntent.getBroadcast(context, 0,
                Weather.getIntentOnWidgetClick(context, weatherInfo),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void showWeather(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, WeatherInfo weatherInfo) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        views.setOnClickPendingIntent(R.id.widget_layout, getOnClickPendingIntent(context, weatherInfo));
        if (weatherInfo != null) {
            views.setTextViewText(R.id.temperature_textview, weatherInfo.mTemperature + "\u00B0");
            views.setTextViewText(R.id.location_textview, weatherInfo.mLocation);
            views.setTextViewText(R.id.condition_textview, weatherInfo.mConditionText);
            views.setViewVisibility(R.id.loading, View.GONE);
            // The icon loads asynchronously and comes in a second update with the same views.
            Glide.with(MFApp.getContext()).asBitmap().load(weatherInfo.mWeatherImage).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    views.setImageViewBitmap(R.id.weather_imageview, resource);
                    appWidgetManager.updateAppWidget(appWidgetIds, views);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
