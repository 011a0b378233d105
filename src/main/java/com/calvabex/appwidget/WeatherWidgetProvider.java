package com.calvabex.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Weather;
import com.calvabex.utils.Weather.WeatherInfo;

/**
 * Home-screen weather widget. It shows the last loaded weather (Weather.weatherInfo); until that
 * exists it keeps the layout's loading spinner. A tap goes to WeatherWidgetOnClickReceiver.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        WeatherInfo weatherInfo = Weather.weatherInfo;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                Weather.getIntentOnWidgetClick(context, weatherInfo),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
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
