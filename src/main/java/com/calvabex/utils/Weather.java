/*
 * Fetches weather through NetworkHelper on background threads, keeps the newest result in the
 * static weatherInfo, and shows it on the calling activity or hands it to a listener. The two
 * fetches without a URL skip the network for five minutes after lastUpdated unless the caller asks
 * for an update. UI changes and most listener callbacks go through runOnUiThread, so the fetching
 * methods need an Activity as their context. The other methods route taps on the weather widget or
 * section to a scheme link, the native weather screen, openWebKit or Baron SDK screens after
 * location checks. The last method formats lastUpdated for display.
 */
package com.calvabex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvabex.activity.NativeWeatherActivity;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.alerttable.AlertTable;
import com.calvabex.appwidget.WeatherWidgetOnClickReceiver;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.ui.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather {
    /**
     * Five minutes in milliseconds (300000 / 1000 / 60 = 5). A cache hit needs now minus
     * lastUpdated to be below this.
     */
    private static final int UPDATE_INTERVAL = 300000;
    /**
     * Epoch milliseconds of the last load that reached the widget or a listener. It stays 0 until
     * one does, and both cache checks treat 0 as a miss because they require lastUpdated > 0.
     */
    private static long lastUpdated;
    /**
     * Newest successful fetch from the two fetches without a URL, written on worker threads. The
     * UI code, click routing and cache hits read it, and a null fetch leaves it unchanged.
     */
    public static WeatherInfo weatherInfo;

    /**
     * Holder of current-condition values as plain strings. Nothing here parses or checks them.
     */
    public static class CurrentWeather {
        public String cloudcover;
        public String location;
        public String moonPhase;
        public String moonrise;
        public String moonset;
        public String obsTime;
        public String pressure;
        public String sunrise;
        public String sunset;
        public String titleDescription;
        public String visibility;
        public String weatherDesc;
        public String weatherIconUrl;
        public String winddir16Point;
        public String tempF, tempC, humidity, tempRealFeel, windspeedMiles, winddirDegree, windspeedKmph, precipMM, tempHigh, tempLow;

    }

    /**
     * One forecast day as raw strings, collected in WeatherInfo.dayWeathers.
     */
    public static class DayWeather {
        public String date;
        public String tempMaxC;
        public String tempMaxF;
        public String tempMinC;
        public String tempMinF;
        public String weatherCode;
        public String weatherDesc;
        public String weatherIconUrl;
        public String winddirection;
        public String winddir16Point;
        public String winddirDegree;
        public String windspeedKmph;
        public String windspeedMiles;
        public String precipMM;
    }

    /**
     * One hourly entry as raw strings, collected in WeatherInfo.hourWeathers.
     */
    public static class HourWeather {
        public String date;
        public String time;
        public String weatherDesc;
        public String weatherIconUrl;
        public String temp;
        public String humidity;
        public String winddirection;
        public String precipMM;
        public String windspeedMiles;
    }

    public static class StationForecast {
        public String anchorName;
        public String anchorPhoto;
        public String forecastDetail;
        public String lastUpdatedTime;
        public String videoForecastThumbnailUrl;
        public String videoForecastUrl;
    }

    /**
     * Result of one fetch. mLocation, mTemperature and mWeatherImage feed the section-front
     * widget, and mWeatherDetailsUrl and hasNativeWeatherInfo decide where a tap leads.
     */
    public static class WeatherInfo {
        public String alert_code = "";
        public ArrayList<DayWeather> dayWeathers;
        public ArrayList<HourWeather> hourWeathers;
        public int isAlertTurnedOn = 1;
        public boolean isDefault = true;
        public boolean isSelected = true;
        public String mConditionText;
        public CurrentWeather currentWeatherInfo = null;
        public StationForecast stationForecast = null;
        public String mLocation;
        public String mTemperature;
        public String mWeatherDetailsUrl = null;
        public String mWeatherImage;
        public String radar = null;
        public boolean hasNativeWeatherInfo = false;
        public int zip_code = -1;
    }

    /**
     * onWeatherLoaded(WeatherInfo) carries the result of a URL fetch. onWeatherLoaded() means the
     * static weatherInfo is current, and onWeatherNotLoaded() reports a null fetch.
     */
    public interface OnWeatherLoadedListner {
        public void onWeatherLoaded(WeatherInfo weatherInfo);

        public void onWeatherLoaded();

        public void onWeatherNotLoaded();

    }


    /**
     * Shows weather on the calling activity and reuses the cached weatherInfo within five minutes
     * of the last display, unless isUpdate forces a fetch. Example: the widget is shown at t=0 and
     * this is called at t=240000 with isUpdate false; 240000 < 300000, so the cached data is
     * redrawn. At t=310000 a new fetch starts.
     */
    public static void setWeather(final Context activityContext, int channelid, boolean isUpdate) {
        if (!UIUtils.canShowWeatherWidgetOnSectionFront(activityContext)) {
            return;
        }

        if (!isUpdate && lastUpdated > 0 && (new Date().getTime() - lastUpdated) < UPDATE_INTERVAL) {
            setWeatherInfo(activityContext, weatherInfo);
            return;
        }

        // Network work runs off the main thread. An exception is only printed, so no UI change
        // follows it.
        new Thread("GetWeather") {
            public void run() {
                try {
                    // A null result leaves the UI and the earlier data in the shared field untouched.
                    WeatherInfo info = NetworkHelper.getWeather(activityContext, true, "", "");
                    if (info != null) {
                        weatherInfo = info;
                        setWeatherInfo(activityContext, weatherInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Loads mWeatherImage with Glide on a helper thread and draws the widget only once the bitmap
     * arrives. If the image never arrives, no text or visibility changes and lastUpdated keeps its
     * old value.
     */
    private static void setWeatherInfo(final Context activityContext, final WeatherInfo weatherInfo) {
        new Thread("setWeatherInfo") {
            public void run() {
                try {
                    if (weatherInfo != null) {
                        Glide.with(MFApp.getContext()).asBitmap().load(weatherInfo.mWeatherImage).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                if (bitmap != null) {
                                    // The view update must run on the main thread, so the context
                                    // has to be an Activity.
                                    Activity activity = (Activity) activityContext;
                                    activity.runOnUiThread(() -> setWeather(activityContext, activity, bitmap));
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Takes the icon from the bitmap but the city and temperature from the static weatherInfo, not
     * from the object passed to setWeatherInfo. Any exception, such as a missing view, is printed
     * and skips the steps after it, including the lastUpdated stamp.
     */
    private static void setWeather(Context context, Activity activity, Bitmap bitmap) {
        try {

            ImageView weatherImage = activity.findViewById(R.id.weatherImage);

            // Scale the weather icon to the screen density
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setTargetDensity(context.getResources().getDisplayMetrics());
            weatherImage.setImageDrawable(drawable);

            // Only layouts other than phone get the city name.
            if (!MFApp.isPhone()) {
                TextView mCityName = activity.findViewById(R.id.cityName);
                mCityName.setText(weatherInfo.mLocation);
                mCityName.setTextColor(Color.BLACK);
            }

            TextView mTempTv = activity.findViewById(R.id.temperature);
            // Appends a degree sign, so an mTemperature of "72" shows as 72°.
            mTempTv.setText(weatherInfo.mTemperature + "\u00B0");
            mTempTv.setTextColor(Color.BLACK);

            View weatherLayout = activity.findViewById(R.id.weatherLayout);
            weatherLayout.setVisibility(View.VISIBLE);

            // Stamped only after every view is filled, so the five-minute cache counts from a
            // completed display.
            lastUpdated = new Date().getTime();
            Log.d("setWeather", "lastUpdate: " + lastUpdated);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This fetch uses a caller-given URL. The result goes only to the listener and neither replaces
     * the static weatherInfo nor advances lastUpdated. An exception reaches no listener callback.
     */
    public static void setWeather(final Context activityContext,
                                  final OnWeatherLoadedListner weatherLoadedListner, final String weatherUrl) {
        new Thread("GetWeather") {
            public void run() {
                try {
                    final WeatherInfo weatherInfo = NetworkHelper.getWeather(activityContext, true, weatherUrl, "");
                    if (weatherInfo != null) {
                        Activity activity = (Activity) activityContext;
                        activity.runOnUiThread(() -> {
                            weatherLoadedListner.onWeatherLoaded(weatherInfo);
                        });
                    } else {
                        ((Activity) activityContext).runOnUiThread(weatherLoadedListner::onWeatherNotLoaded);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fetches into the static weatherInfo, and the listener reads that field itself. A cache hit
     * calls onWeatherLoaded() at once on the caller's thread, with no new thread and no
     * runOnUiThread.
     */
    public static void setWeather(final Context activityContext,
                                  final OnWeatherLoadedListner weatherLoadedListner, boolean isUpdate) {

        if (!isUpdate && lastUpdated > 0 && (new Date().getTime() - lastUpdated) < UPDATE_INTERVAL) {
            weatherLoadedListner.onWeatherLoaded();
            return;
        }

        new Thread("GetWeather") {
            public void run() {
                try {
                    WeatherInfo info = NetworkHelper.getWeather(activityContext, true, "", "");
                    if (info != null) {
                        // Assigned on the worker thread before the UI callback is posted, so the
                        // listener sees the new data.
                        weatherInfo = info;
                        Activity activity = (Activity) activityContext;
                        activity.runOnUiThread(() -> {
                            // Stamped on the UI thread just before the callback. Unlike the
                            // section-front path, it does not wait for any image or view.
                            lastUpdated = new Date().getTime();
                            weatherLoadedListner.onWeatherLoaded();
                        });
                    } else {
                        // A failed fetch keeps the earlier data and reports onWeatherNotLoaded(),
                        // on the UI thread too.
                        ((Activity) activityContext).runOnUiThread(weatherLoadedListner::onWeatherNotLoaded);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a start from a context that is not an Activity.
     * FLAG_ACTIVITY_CLEAR_TOP reuses a running NativeWeatherActivity by clearing the activities
     * above it. onWeatherClicked passes an empty URL here.
     */
    public static void showWeatherDetailPage(Context context, String weatherUrlLink) {
        Intent intent = new Intent(context, NativeWeatherActivity.class);
        intent.putExtra("weatherUrl", weatherUrlLink);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static Intent getIntentOnWidgetClick(Context context, Weather.WeatherInfo weatherInfo) {
        Intent intent = new Intent(context, WeatherWidgetOnClickReceiver.class);
        if (weatherInfo != null) {
            if (weatherInfo.mWeatherDetailsUrl != null && weatherInfo.mWeatherDetailsUrl.startsWith("scheme://")) {
                intent.putExtra("url", weatherInfo.mWeatherDetailsUrl);
            } else if (weatherInfo.hasNativeWeatherInfo) {
                intent.putExtra("url", "nativeWeather");
            }
        }

        // The action takes the package name as its prefix, so it differs for each app package.
        intent.setAction(context.getPackageName() + ".APPWIDGET_ONCLICKED");
        return intent;
    }

    public static void onWeatherClicked(Context context) {
        if (weatherInfo != null) {
            if (weatherInfo.mWeatherDetailsUrl != null && weatherInfo.mWeatherDetailsUrl.startsWith("scheme://")) {
                AlertTable.getSchemeDetails((Activity) context, weatherInfo.mWeatherDetailsUrl);
            } else if (weatherInfo.hasNativeWeatherInfo) {
                showWeatherDetailPage(context, "");
            }
        }


    }

    public static void openWSIWeather(Context context, SectionHandler.NewsSection section) {
        openWebKit(context, section.mUrl, section.mTitle);
    }

    public static void openWebKit(Context context, String url, String title) {
        Utils.launchUrl(context, url, title, "Weather");
    }

    /**
     * Opens the Baron screen named by section.mUrl ("forecast", "alerts" or "map", in any case)
     * once permission and location availability are confirmed. Any other value, a missing
     * permission or unavailable location opens nothing. Any exception, such as one from a null
     * mUrl, is only printed.
     */
    public static void openBaronWeather(Context context, SectionHandler.NewsSection section) {
        try {
            if (context instanceof SectionFrontActivity) {
                // On Android 10 (Q) and later, alerts need background location as well as fine
                // location. Every other SectionFrontActivity case checks fine location only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && section.mUrl.equalsIgnoreCase("alerts")) {
                    if (!((SectionFrontActivity) context).checkFineLocationPermissions(true) || !((SectionFrontActivity) context).checkBGLocationPermissionsV29(true)) {
                        return;
                    }
                } else if (!((SectionFrontActivity) context).checkFineLocationPermissions(false)) {
                    return;
                }
            } else if (ActivityCompat.checkSelfPermission(MFApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, "Please enable Location permission for the app!", Toast.LENGTH_LONG).show()
                );
                return;
            }

            if (Utils.isLocationAvailable(context)) {

                // Ad code order: mDfpBannerAd, then dfp_code_sold, then dfp_code_remnant from
                // mBannerAdJson, and a blank string counts as absent. Example: a null mDfpBannerAd
                // with JSON {"dfp_code_sold":"","dfp_code_remnant":"R1"} gives "R1".
                String adCode = section.mDfpBannerAd != null ? section.mDfpBannerAd : "";
                // Fall back to the ad codes in the banner JSON when no DFP banner ad is set
                if (adCode.trim().equals("") && section.mBannerAdJson != null && !section.mBannerAdJson.trim().equals("")) {
                    try {
                        JSONObject dfpBannerAdJsonObject = new JSONObject(section.mBannerAdJson);

                        String dfpCodeSold = dfpBannerAdJsonObject.optString("dfp_code_sold");
                        if (dfpCodeSold != null && !dfpCodeSold.trim().equals("")) {
                            adCode = dfpCodeSold;
                        } else {
                            String dfpCodeRemnant = dfpBannerAdJsonObject.optString("dfp_code_remnant");
                            if (dfpCodeRemnant != null && !dfpCodeRemnant.trim().equals("")) {
                                adCode = dfpCodeRemnant;
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON keeps the earlier blank adCode, and the screen still
                        // opens.
                        e.printStackTrace();
                    }
                }

                // Only forecast and map receive adCode.
                if (section.mUrl.equalsIgnoreCase("forecast")) {
                    ((MFApp) context.getApplicationContext()).baronSdkLaunchForecastActivity(context, adCode);
                } else if (section.mUrl.equalsIgnoreCase("alerts")) {
                    ((MFApp) context.getApplicationContext()).baronSdkLaunchAlertsActivity(context);
                } else if (section.mUrl.equalsIgnoreCase("map")) {
                    ((MFApp) context.getApplicationContext()).baronSdkLaunchMapActivity(context, adCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the system 12/24-hour setting. A value of 24 selects "H:mm" (14:05), and any other
     * value or a missing setting selects "h:mm a" (2:05 PM). Before any load lastUpdated is 0, so
     * the epoch instant is shown.
     */
    public static String getLastUpdated(Context context) {
        int hour;
        try {
            hour = Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24);
        } catch (Settings.SettingNotFoundException e) {
            Log.w("MF", "updateSectionTimestamp(): could not get system default time format");
            hour = 0;
        }
        String dateFormat = hour == 24 ? "MM/dd/yy H:mm" : "MM/dd/yy h:mm a";
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
        // DateFormat.format(Object) takes the long as a Number of epoch milliseconds.
        return "Updated: " + df.format(lastUpdated);

    }
}
